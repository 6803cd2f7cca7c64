/*
 * Records six repayment amounts (principal, interest, penalty interest, litigation fee, guarantee
 * fee and other fees) in Asset_Loan_Bill for one combination of asset, loan and object type. It
 * updates the row found for that key, or inserts a new one. The amounts arrive as string
 * attributes and are parsed to doubles. Missing string keys become empty text, so the lookup
 * always compares three values. Returns "true" once the write completes.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

public class InsertAssetLoanBill extends Bizlet {
	
	/**
	 * Doubles each single quote so a value can sit inside a quoted SQL literal, e.g. O'Brien
	 * becomes O''Brien; null stays null.
	 */
	private static String sqlText(String sValue) {
		return sValue == null ? null : sValue.replace("'", "''");
	}
	
	public Object run(Transaction Sqlca) throws Exception
	{
		//参数获取
		String sObjectType      = (String)this.getAttribute("ObjectType");
		String sRelativeLoanNo 	= (String)this.getAttribute("RelativeLoanNo");
		String sRelativeAssetNo = (String)this.getAttribute("RelativeAssetNo");
		// Double.valueOf throws if an amount attribute is missing or not numeric, so nothing is
		// written in that case; a value such as "1500.50" is written to SQL as 1500.5.
		double dRepayCorp 	 	= Double.valueOf((String)this.getAttribute("dRepayCorp"));  //本金
		double dRepayInte 		= Double.valueOf((String)this.getAttribute("dRepayInte"));  //利息
		double dRepayFine 		= Double.valueOf((String)this.getAttribute("dRepayFine"));  //罚息
		double dSuitFee     	= Double.valueOf((String)this.getAttribute("dSuitFee"));    //诉讼费
		double dGuaFee 			= Double.valueOf((String)this.getAttribute("dGuaFee"));     //担保费
		double dOtherFee 		= Double.valueOf((String)this.getAttribute("dOtherFee"));   //其他费用
		String sUserID          = (String)this.getAttribute("UserID");                      //UserID
		String sOrgID      		= (String)this.getAttribute("OrgID");		   			    //OrgID
		// 将空值转化为空字符串
		if(sRelativeLoanNo == null) sRelativeLoanNo = "";
		if(sRelativeAssetNo == null) sRelativeAssetNo = "";
		if(sUserID == null) sUserID = "";
		if(sOrgID == null) sOrgID = "";
		if(sObjectType == null) sObjectType = "";
		
		ASResultSet rs =null; 	
		Object sReturn = null;
		// The three keys together identify the bill; each is escaped and compared as text, so an
		// empty key only matches rows whose column holds empty text.
		String sSql = "select SerialNo " +
					  " from Asset_Loan_Bill " +
					  " where RelativeAssetNo = '"+sqlText(sRelativeAssetNo)+"' " +
					  " and RelativeLoanNo = '"+sqlText(sRelativeLoanNo)+"' " +
					  " and ObjectType = '"+sqlText(sObjectType)+"'";
		rs = Sqlca.getASResultSet(sSql);
		// Only the first matching row is used. An existing row changes its six amounts: status,
		// user and org stay as first inserted.
		if(rs.next()){
			String sSerialNo = DataConvert.toString(rs.getString("SerialNo"));
			sSql =" update Asset_Loan_Bill set RepayCorp = "+dRepayCorp+",RepayInte = "+dRepayInte+",RepayFine = "+dRepayFine+",SuitFee = "+dSuitFee+",GuaFee = "+dGuaFee+",OtherFee = "+dOtherFee+" where SerialNo = '"+sqlText(sSerialNo)+"'";
			Sqlca.executeSQL(sSql);
		} else{
			// The new serial comes from DBFunction.getSerialNo for the Asset_Loan_Bill.SerialNo
			// column, with "DZ" passed as its third argument.
			String sSerialNo = DBFunction.getSerialNo("Asset_Loan_Bill", "SerialNo","DZ",null);
			sSql=" insert into Asset_Loan_Bill" +
				 "(SerialNo,RelativeAssetNo, RelativeLoanNo,RepayCorp,RepayInte,RepayFine,Status,UserID,OrgID,SuitFee,GuaFee,OtherFee,ObjectType) values(" +
				 "'"+sqlText(sSerialNo)+"','"+sqlText(sRelativeAssetNo)+"','"+sqlText(sRelativeLoanNo)+"',"+dRepayCorp+","+dRepayInte+","+dRepayFine+",'0','"+sqlText(sUserID)+"','"+sqlText(sOrgID)+"'," +
				 ""+dSuitFee+","+dGuaFee+","+dOtherFee+",'"+sqlText(sObjectType)+"')";						
			Sqlca.executeSQL(sSql);
		}                 		
		// Closes the statement behind the lookup result set once the update or insert has run.
		rs.getStatement().close();
		sReturn = "true";
		return sReturn;
	}   
}
