/*
 * Unlinks a business contract from an asset package and removes the package's bill records tied to
 * that contract. It first deletes the Asset_Contract pairing. It then deletes Asset_Loan_Bill rows
 * of type 'LoanBalance' whose loan number is one of the contract's Loan_Balance PutoutNo values.
 * Last come the 'SuitCase' rows reached through LegalFare, Account_Receivable and
 * Lawcase_Relative, and the method returns "true".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class DeleteLBBCRelation extends Bizlet {
   
	/**
	 * 删除合同台帐和资产包的关联关系，同时删除相关的借据及诉讼台帐
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		//获取参数信息
		String sContractSerialNo = (String) this.getAttribute("contractSerialNo");
		String sAssetSerialNo = (String) this.getAttribute("assetSerialNo");
		
		//初始化数据信息
		if(sContractSerialNo == null) sContractSerialNo="";
		if(sAssetSerialNo == null) sAssetSerialNo="";
		sContractSerialNo = sContractSerialNo.replace("'", "''");
		sAssetSerialNo = sAssetSerialNo.replace("'", "''");
		String sSql = "";//--存储Sql语句
		
		//解除资产包和业务合同之间的关联关系
		sSql = " delete from Asset_Contract where AssetSerialNo = '"+sAssetSerialNo+"' and "+
			   " ContractSerialNo = '"+sContractSerialNo+"'";
		Sqlca.executeSQL(sSql);
		
		//删除该资产包下该合同的借据信息
		sSql = " delete from Asset_Loan_Bill ALB "+
			   " where ALB.ObjectType = 'LoanBalance' and  ALB.RelativeAssetNo = '"+sAssetSerialNo+"' "+
			   " and ALB.RelativeLoanNo in (select LB.PutoutNo from Loan_Balance LB where LB.ContractSerialNo = '"+sContractSerialNo+"')";
		Sqlca.executeSQL(sSql);

		//删除诉讼台帐信息
		sSql = " delete from Asset_Loan_Bill ALB "+
			   " where ALB.RelativeAssetNo = '"+sAssetSerialNo+"' and ALB.ObjectType = 'SuitCase' "+
			   " and ALB.RelativeLoanNo in "+
			   " (select LF.SerialNo from LegalFare LF,Account_Receivable AR,Lawcase_Relative LR "+
			   " where LF.ObjectNo = AR.SerialNo and "+
			   " AR.objectNo = LR.RelativeSerialno and LR.ObjectNo = '"+sContractSerialNo+"' and "+
			   " not exists("+
			   " select 1 from Asset_Contract AC,Lawcase_Relative LR1"+
			   " where AC.ContractSerialNo <> '"+sContractSerialNo+"' and AC.AssetSerialNo = '"+sAssetSerialNo+"' "+
			   " and AC.ContractSerialNo = LR1.ObjectNo and LR1.RelativeSerialNo = LR.RelativeSerialNo))";
		Sqlca.executeSQL(sSql);
		
		return "true";

	}
}
