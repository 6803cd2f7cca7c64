/*
 * Links an asset to a contract and to that contract's legal fees and loan balances. run first
 * checks whether any receivable tied to the contract's lawcase lacks a legalfare row, and returns
 * "1" without writing anything if so. Otherwise it writes one Asset_Contract row, one
 * Asset_Loan_Bill row per matching legal fee not yet linked to the asset, and one per active loan
 * balance of the contract in the asset's org. All inputs come from bizlet attributes and are
 * quote-escaped before being spliced into SQL, and it returns "true" once the inserts are done.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
* 生成资产与合同的关联，以及资产与合同下诉讼费用、借据的关联
 */
public class AddAssetContractAndLoan extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception { 
		
		String sContractNo = (String) this.getAttribute("ContractNo");
		String sRelativeAssetNo = (String) this.getAttribute("AssetNo");
		String sUserID = (String) this.getAttribute("UserID");
		String sOrgID = (String) this.getAttribute("OrgID");
		String InputeDate = (String) this.getAttribute("InputeDate");
		String sAssetOrg = (String) this.getAttribute("AssetOrg");
		System.out.println(sAssetOrg);
		// Missing attributes become empty strings so the replace calls below cannot throw
		// NullPointerException; the queries then compare against an empty literal.
		if(sContractNo ==null ) sContractNo="";
		if(sRelativeAssetNo ==null ) sRelativeAssetNo="";
		if(sUserID ==null ) sUserID="";
		if(sOrgID ==null ) sOrgID="";
		if(InputeDate ==null ) InputeDate="";
		if(sAssetOrg ==null ) sAssetOrg="";
		// 单引号转义，防止拼接SQL时被注入
		sContractNo = sContractNo.replace("'", "''");
		sRelativeAssetNo = sRelativeAssetNo.replace("'", "''");
		sUserID = sUserID.replace("'", "''");
		sOrgID = sOrgID.replace("'", "''");
		InputeDate = InputeDate.replace("'", "''");
		sAssetOrg = sAssetOrg.replace("'", "''");
		
		ASResultSet rs = null;
		// 当前合同下存在未登记诉讼费用的应收款时返回1
		rs = Sqlca.getASResultSet(" select 1 from ACCOUNT_RECEIVABLE ar,lawcase_relative lr "+
							      "where ar.objectno = lr.relativeserialno  "+ 
							      "and lr.objecttype = 'BusinessContract' "+ 
							      "and lr.objectno = '"+sContractNo+"' and "+ 
							      "not exists( select 1 from legalfare where objectno = ar.serialno)");
		// A hit means at least one receivable has no fee recorded, so the method stops before any
		// insert and the caller sees "1" instead of "true".
		if(rs.next()){
			rs.close();
		    return "1";
		}
		rs.close();
		// 插入合同和分期的关联
		String sSerialNo = DBKeyHelp.getSerialNo("Asset_Contract","SerialNo","DZ",null);
		String sSql = " insert into Asset_Contract(SERIALNO,CONTRACTSERIALNO,ASSETSERIALNO,INPUTUSERID,INPUTORGID,INPUTDATE) "+
			   "values('"+sSerialNo+"','"+sContractNo+"','"+sRelativeAssetNo+"','"+sUserID+"','"+sOrgID+"','"+InputeDate+"')";	
		Sqlca.executeSQL(sSql);  
		// 获取当前合同下的诉讼费用，将其添加到分期下
		sSql = " select lf.* from account_receivable ar,lawcase_relative lr,legalfare lf "+
			   "where ar.objectno = lr.relativeserialno "+ 
			   "and lr.objecttype = 'BusinessContract' "+ 
			   "and lr.objectno = '"+sContractNo+"' and "+ 
			   "ar.serialno = lf.objectno and lf.returnsource = '2' and lf.OrgID='"+sAssetOrg+"'";
		// Only fees with returnsource '2' whose OrgID equals AssetOrg are copied, whereas the
		// check above does not filter on the org.
		rs = Sqlca.getASResultSet(sSql);
		while(rs.next())
		{
			String sRelativeLoanNo = DataConvert.toString(rs.getString("SerialNo"));
			String sFeeType = DataConvert.toString(rs.getString("ObjectType"));
			ASResultSet rs1 =  null;
			// 判断当前合同下的费用是否被此分期锁定
			rs1 = Sqlca.getASResultSet("select 1 from Asset_Loan_Bill where RelativeAssetNo "+
			"= '"+sRelativeAssetNo+"' and RelativeLoanNo = '"+sRelativeLoanNo+"'");
			// A row already linking this asset to this fee is skipped, so rerunning for the same
			// asset adds no duplicate fee rows.
			if(rs1.next())
			{
				rs1.close();
				continue;
			}
			rs1.close();
			// 给分期下回款资产添加明细
			String SerialNo =DBKeyHelp.getSerialNo("Asset_Loan_Bill","SerialNo","DZ",null);
			// Fee rows start with Fee 0, Status '0' and ObjectType 'SuitCase', and FeeType carries
			// the legalfare row's ObjectType.
			String sSql1 = " insert into Asset_Loan_Bill(SerialNo,RelativeAssetNo, RelativeLoanNo,Fee,FeeType,Status,UserID,OrgID,ObjectType) "+
       						"values('"+SerialNo+"','"+sRelativeAssetNo+"','"+sRelativeLoanNo+"',0,'"+sFeeType+"','0','"+sUserID+"','"+sAssetOrg+"','SuitCase')";  
			Sqlca.executeSQL(sSql1);
		}
		rs.close();
		// 将当前合同下的贷款借据添加到分期中
		rs = Sqlca.getASResultSet("select lb.PutoutNo FROM loan_balance lb,business_contract bc "+
									"WHERE bc.serialno = lb.contractserialno and bc.operateorgid=lb.orgid "+
									" and lb.LoanStatus in('0','1','4','5') and "+ 
									" bc.serialno = '"+sContractNo+"' and bc.operateorgid='"+sAssetOrg+"' ");
		// Loan statuses '0', '1', '4' and '5' qualify, and the contract's operating org must equal
		// AssetOrg. Unlike the fee loop, no existing-link lookup is made, so each matching balance
		// row gives one insert.
		while(rs.next())
		{
			String sRelativeLoanNo = DataConvert.toString(rs.getString("PutoutNo"));
			// 给分期下回款资产添加明细
			String SerialNo =DBKeyHelp.getSerialNo("Asset_Loan_Bill","SerialNo","DZ",null);
			String sSql1 = " insert into Asset_Loan_Bill(SerialNo,RelativeAssetNo, RelativeLoanNo,RepayCorp,RepayInte,RepayFine,Status,UserID,OrgID,ObjectType) "+
			"values('"+SerialNo+"','"+sRelativeAssetNo+"','"+sRelativeLoanNo+"',0,0,0,'0','"+sUserID+"','"+sAssetOrg+"','LoanBalance')";  
			Sqlca.executeSQL(sSql1);
		}
		rs.close();
		return "true";

   }
	
}
