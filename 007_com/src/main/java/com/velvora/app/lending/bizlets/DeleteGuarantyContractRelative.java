/*
 * Undoes a guaranty contract attached to a business contract. It removes the contract-to-contract
 * link, the guaranty contract, the collateral records linked to it, the collateral links made
 * under CBContractApply, and the credit-line usage row. All keys are quoted into the SQL after
 * doubling single quotes. The statements run one by one on the shared transaction, and success is
 * returned once all have run.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class DeleteGuarantyContractRelative extends Bizlet{
	public Object run(Transaction Sqlca) throws Exception{
		
		String sBCContractNo = (String)this.getAttribute("BCSerialNo");
		String sGCSerialNo = (String)this.getAttribute("GCSerialNo");
		String sCRSerialNo= (String) this.getAttribute("CRSerialNo");
		
		String sGuarantyID = "";
		String sql3 = "";
		
		if(sBCContractNo == null) sBCContractNo = "";
		if(sGCSerialNo == null) sGCSerialNo = "";
		if(sCRSerialNo == null) sCRSerialNo = "";
		sBCContractNo = sBCContractNo.replace("'", "''");
		sGCSerialNo = sGCSerialNo.replace("'", "''");
		sCRSerialNo = sCRSerialNo.replace("'", "''");
		
		ASResultSet rs = null;
		
		//删除合同之间的关系
		String sql1 = "delete from CONTRACT_RELATIVE where SerialNo = '"+sBCContractNo+"' and ObjectType='GuarantyContract' and ObjectNo='"+sGCSerialNo+"' ";
		Sqlca.executeSQL(sql1);
		
		//删除担保合同
		String sql2 = "delete from GUARANTY_CONTRACT where SerialNo = '"+sGCSerialNo+"'";
		Sqlca.executeSQL(sql2);
	
		//删除担保品
		String sGISql =  " select GuarantyID from GUARANTY_RELATIVE where ContractNo = '"+sGCSerialNo+"'";
		rs = Sqlca.getASResultSet(sGISql);
		
		// One delete per linked collateral ID; no rows means no deletes.
		while(rs.next()){
			sGuarantyID = rs.getString("GuarantyID");
			sql3 = "delete from GUARANTY_INFO where GuarantyID = '"+sGuarantyID+"'";
			Sqlca.executeSQL(sql3);
		}
		rs.getStatement().close();
		
		//删除担保品和合同之间的关系
		String sql4 = "delete from GUARANTY_RELATIVE where ObjectType = 'CBContractApply' and ObjectNo = '"+sBCContractNo+"' and ContractNo = '"+sGCSerialNo+"'";
		Sqlca.executeSQL(sql4);
		
		//删除授信额度合同占用关系表信息
		String sql5 = "delete from CREDIT_RELATIVE where SerialNo='"+sCRSerialNo+"' and ObjectNo = '"+sGCSerialNo+"' and ObjectType = 'GuarantyContract'";
		Sqlca.executeSQL(sql5);
		
		return "success";
	}
}
