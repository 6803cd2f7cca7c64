/*
 * Returns "YES" when the given contract is operated by the asset's owning org and has at least one
 * loan_balance row under that same org with LoanStatus 0, 1, 4 or 5. Otherwise it returns "NO".
 * The asset's org is read first and then used as a filter in the contract query.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 资产余额对接对应的合同信息
 */
public class CheckAssetRelativeContract extends Bizlet 
{
	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public Object run(Transaction Sqlca) throws Exception {
		String sSerialNo = (String)this.getAttribute("SerialNo");//资产编号
		String sContractNo = (String)this.getAttribute("ContractNo");//累计合同流水号
		
		if (sSerialNo==null) sSerialNo = "";
		if (sContractNo==null) sContractNo = "";	
	
		String sReturn = "";	
		/**确认资产所属机构的是否在贷款余额中有出现过该合同*/
		String sAssetOrg = Sqlca.getString("select OrgID from PAMS_ASSET_INFO where serialno='"+escapeQuotes(sSerialNo)+"'");
		
		String sSql = "select bc.serialno,lb.PutoutNo FROM loan_balance lb,business_contract bc "+
		"WHERE bc.serialno = lb.contractserialno and bc.operateorgid=lb.orgid and lb.LoanStatus in('0','1','4','5')  "+
		" and bc.operateorgid='"+escapeQuotes(sAssetOrg)+"' and  bc.serialno = '"+escapeQuotes(sContractNo)+"'";	
		
		ASResultSet rSet = Sqlca.getASResultSet(sSql);
		// One matching row is enough; the rows themselves are not read.
		if(rSet.next()){
			sReturn = "YES";//该合同在贷款余额中存在
		}else{
			sReturn = "NO";//该合同在贷款余额中不存在
		}
		rSet.getStatement().close();
		
       return sReturn;
	}
}
