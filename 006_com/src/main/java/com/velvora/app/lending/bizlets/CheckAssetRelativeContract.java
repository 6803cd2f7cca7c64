/*
 * Answers YES or NO to whether a contract has at least one loan_balance row under the organization
 * that owns a given asset. The asset's OrgID is looked up first. Then business_contract is joined
 * to loan_balance on contract serial and organization, keeping only LoanStatus '0', '1', '4' or
 * '5'.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * @Description:校验合同在资产所属机构下是否存在有效借据
 * @param:SerialNo 资产ID，ContractNo合同流水号
 * @return：YES或NO
 */
public class CheckAssetRelativeContract extends Bizlet
{

	public Object run(Transaction Sqlca) throws Exception
	{
		//将空值转化为空字符串
		String sSerialno = (String)this.getAttribute("SerialNo");
		String sContractno = (String)this.getAttribute("ContractNo");
		// Null attributes are turned into empty strings before they are bound to the queries.
		if(sSerialno == null) sSerialno = "";
		if(sContractno == null) sContractno = "";
		String sOrgID="";
		PreparedStatement psOrg = Sqlca.conn.prepareStatement("select OrgID from PAMS_ASSET_INFO where serialno=?");
		psOrg.setString(1, sSerialno);
		ResultSet rsOrg = psOrg.executeQuery();
		// When no asset row exists, sOrgID stays empty, and that empty value is what the contract
		// query filters on.
		if(rsOrg.next()){
			sOrgID = rsOrg.getString(1);
		}
		rsOrg.close();
		psOrg.close();
		PreparedStatement ps = Sqlca.conn.prepareStatement("select bc.serialno,lb.PutoutNo FROM loan_balance lb,business_contract bc WHERE bc.serialno = lb.contractserialno and bc.operateorgid=lb.orgid and lb.LoanStatus in('0','1','4','5') "+
	            " and bc.operateorgid=? and "+
	            " bc.serialno = ?");
		ps.setString(1, sOrgID);
		ps.setString(2, sContractno);
		ResultSet rs = ps.executeQuery();
		// Defaults to NO; only whether a first row exists matters, not how many rows match.
		String sYesOrNo = "NO";
		if(rs.next()){
			sYesOrNo = "YES";
		}
		rs.close();
		ps.close();
		return sYesOrNo;
	}

}
