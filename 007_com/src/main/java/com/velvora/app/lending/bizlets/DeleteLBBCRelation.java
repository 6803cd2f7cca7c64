/*
 * Unlinks a loan contract from an asset package in three deletes on the shared transaction: the
 * package-contract row, the package's loan-bill rows for the contract's loan balances, and the
 * package's lawsuit fee rows tied to the contract. Both inputs are quoted into the SQL after
 * doubling single quotes. The result is true whenever no statement throws.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 当贷款合同从资产包中删除时,移除资产包下的该合同的借据信息.
 *
 */
public class DeleteLBBCRelation extends Bizlet
{

	public Object run(Transaction Sqlca) throws Exception
	{
		String sContractNo=(String)this.getAttribute("contractSerialNo");
		String sRelativeAssetNo=(String)this.getAttribute("assetSerialNo");
		
		if(sContractNo==null)
			sContractNo="";
		sContractNo=sContractNo.replace("'","''");
		
		if(sRelativeAssetNo==null)
			sRelativeAssetNo="";
		sRelativeAssetNo=sRelativeAssetNo.replace("'","''");
		
		String sql="";
		
		//删除 贷款合同与资产包的关系
		sql=" delete from Asset_Contract where AssetSerialNo = '"+sRelativeAssetNo+"' and " +
			" ContractSerialNo = '"+sContractNo+"'";
		Sqlca.executeSQL(sql);
		
		//删除贷款台帐与资产包的关系
		sql=" delete from Asset_Loan_Bill ALB where ALB.ObjectType = 'LoanBalance' and  ALB.RelativeAssetNo = '"+sRelativeAssetNo+"'" +
				" and ALB.RelativeLoanNo in (select LB.PutoutNo from Loan_Balance LB where LB.ContractSerialNo = '"+sContractNo+"')" ;
		Sqlca.executeSQL(sql);
		
		//删除诉讼收费与资产包的关系
		sql=" delete from Asset_Loan_Bill ALB  where ALB.RelativeAssetNo = '"+sRelativeAssetNo+"' and ALB.ObjectType = 'SuitCase'" +
			" and ALB.RelativeLoanNo in " +
			" (select LF.SerialNo from LegalFare LF,Account_Receivable AR,Lawcase_Relative LR " +
			" where LF.ObjectNo = AR.SerialNo and " +
			" AR.objectNo = LR.RelativeSerialno and LR.ObjectNo = '"+sContractNo+"' and " +
			" not exists(" +
			" select 1 from Asset_Contract AC,Lawcase_Relative LR1" +
			" where AC.ContractSerialNo <> '"+sContractNo+"' and AC.AssetSerialNo = '"+sRelativeAssetNo+"' " +
			" and AC.ContractSerialNo = LR1.ObjectNo and LR1.RelativeSerialNo = LR.RelativeSerialNo))";
		
		Sqlca.executeSQL(sql);
		
		return "true";
		
		
	}

}
