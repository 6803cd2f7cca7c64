/*
 * Adds a contract to an asset package. It refuses with "1" when any receivable linked to the
 * contract through lawcase_relative has no legalfare row. Otherwise it records the contract in
 * Asset_Contract, adds Asset_Loan_Bill rows for the contract's legalfare fees and open loan
 * balances at the asset organisation, and returns "true".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

public class AddAssetContractAndLoan extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {
		String sContractSerialNo = (String)this.getAttribute("ContractNo");
		String sAssetSerialNo = (String)this.getAttribute("AssetNo");
		String sUserID = (String)this.getAttribute("UserID");
		String sOrgID = (String)this.getAttribute("OrgID");
		String sInputDate = (String)this.getAttribute("InputeDate");
		String sAssetOrg= (String)this.getAttribute("AssetOrg");
		
		System.out.println(sAssetOrg);
		if(sContractSerialNo == null) sContractSerialNo = "";
		if(sAssetSerialNo == null) sAssetSerialNo = "";
		if(sUserID == null) sUserID = "";
		if(sOrgID == null) sOrgID = "";
		if(sInputDate == null) sInputDate = "";
		if(sAssetOrg == null) sAssetOrg = "";
		
		// 参数仅用于拼接SQL,先转义单引号
		sContractSerialNo = escapeSql(sContractSerialNo);
		sAssetSerialNo = escapeSql(sAssetSerialNo);
		sUserID = escapeSql(sUserID);
		sOrgID = escapeSql(sOrgID);
		sInputDate = escapeSql(sInputDate);
		sAssetOrg = escapeSql(sAssetOrg);
		
		ASResultSet rs = null;
		
		String sSql = " select 1 from ACCOUNT_RECEIVABLE ar,lawcase_relative lr where ar.objectno = lr.relativeserialno  " +
			  "and lr.objecttype = 'BusinessContract' and lr.objectno = '"+sContractSerialNo+"' and " +
			  " not exists( " +
			  " select 1 from legalfare where objectno = ar.serialno)";
		rs = Sqlca.getASResultSet(sSql);
		// A single matching receivable is enough to stop before anything is written.
		if(rs.next()){
			rs.close();
			return "1";  //存在无legalfare记录的应收账款
		}else
			rs.close();
		
		String sSerialNo = DBFunction.getSerialNo("Asset_Contract", "SerialNo", "DZ", null);
		sSql = 	" insert into Asset_Contract" +
				"(SERIALNO,CONTRACTSERIALNO,ASSETSERIALNO,INPUTUSERID,INPUTORGID,INPUTDATE) values(" +
				"'"+sSerialNo+"','"+sContractSerialNo+"','"+sAssetSerialNo+"','"+sUserID+"','"+sOrgID+"','"+sInputDate+"')";
		Sqlca.executeSQL(sSql);
		
		//将该合同的legalfare费用记录放入资产包中
		sSql = " select lf.* from account_receivable ar,lawcase_relative lr,legalfare lf " +
			   " where ar.objectno = lr.relativeserialno and lr.objecttype = 'BusinessContract' and lr.objectno = '"+sContractSerialNo+"' and " +
			   " ar.serialno = lf.objectno and lf.returnsource = '2' and lf.OrgID='"+sAssetOrg+"'";
			rs = Sqlca.getASResultSet(sSql);
			while(rs.next()){
				String sFareNo = DataConvert.toString(rs.getString("SerialNo"));
				String sFareType = DataConvert.toString(rs.getString("ObjectType"));
				ASResultSet rsAlreadyExist = null;
				// The existence check keeps a repeated call for the same asset package from adding
				// the same fee twice.
				String sSqlAlreadyExist = "select 1 from Asset_Loan_Bill where RelativeAssetNo = '"+sAssetSerialNo+"' and RelativeLoanNo = '"+sFareNo+"'";
				rsAlreadyExist = Sqlca.getASResultSet(sSqlAlreadyExist);
				boolean alreadyExist = rsAlreadyExist.next();
				rsAlreadyExist.close();
				// 已在资产包中的记录不再重复插入
				if(alreadyExist){
					continue;
				}
				String sRelaSerialNo = DBFunction.getSerialNo("Asset_Loan_Bill", "SerialNo", "DZ", null);
				// Fee rows are written with a zero fee and status '0'; FeeType comes from the
				// legalfare ObjectType, and ObjectType is 'SuitCase'.
				sSql = " insert into Asset_Loan_Bill(SerialNo,RelativeAssetNo, RelativeLoanNo,Fee,FeeType,Status,UserID,OrgID,ObjectType) values(" +
				"'"+sRelaSerialNo+"'," +
				"'"+sAssetSerialNo+"'," +
				"'"+sFareNo+"'," +
				"0,'"+sFareType+"','0','"+sUserID+"','"+sAssetOrg+"','SuitCase')";
				Sqlca.executeSQL(sSql);
			}
		
			rs.close();
			
		//将该合同的借据信息放入资产包中
		sSql = "select lb.PutoutNo FROM loan_balance lb,business_contract bc WHERE bc.serialno = lb.contractserialno and bc.operateorgid=lb.orgid   and lb.LoanStatus in('0','1','4','5') and  bc.serialno = '"+sContractSerialNo+"' and bc.operateorgid='"+sAssetOrg+"' ";
		rs = Sqlca.getASResultSet(sSql);
		while(rs.next()){
			String sLoanNo = DataConvert.toString(rs.getString("PutoutNo"));
			String sRelaSerialNo = DBFunction.getSerialNo("Asset_Loan_Bill", "SerialNo", "DZ", null);
			// Repaid principal, interest and fine start at zero, and the row is marked
			// 'LoanBalance'.
			sSql = " insert into Asset_Loan_Bill(SerialNo,RelativeAssetNo, RelativeLoanNo,RepayCorp,RepayInte,RepayFine,Status,UserID,OrgID,ObjectType) values(" +
			"'"+sRelaSerialNo+"'," +
			"'"+sAssetSerialNo+"'," +
			"'"+sLoanNo+"'," +
			"0,0,0,'0','"+sUserID+"','"+sAssetOrg+"','LoanBalance')";
			Sqlca.executeSQL(sSql);
		}
		rs.close();
		return "true";
	}

	// 转义SQL字符串字面量中的单引号
	private static String escapeSql(String value) {
		// Doubles each single quote, so O'Neil becomes O''Neil inside the quoted literal.
		return value == null ? null : value.replace("'", "''");
	}
}
