/*
 * Builds a stamp-tax deduction record from one database row and carries amount, branch, currency,
 * deduction account and serial numbers as a LoanObject. The row comes either from a network
 * stamp-tax change-log entry or from a contract joined with its put-out. The static factory fills
 * every field except the core transaction number, which callers set themselves.
 */
package com.velvora.account.entity;

import com.velvora.account.write.LoanObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class StampTaxBill implements LoanObject {
	private double Amount = 0d;		   //金额
	private String OrgID = "";		   //分行机构
	private String Currency= "";	   //币种
	private String DeductAccNo = "";   //扣税帐号
	private String TransSerialNo = ""; //核心交易号CBSSerialNo
	private String SerialNo = "";	   //本地交易号
	private String ContractSerialNo = ""; //合同号
	
	
	/**
	 * Chooses one of two queries by Flag, maps the first returned row into a new bill, and returns
	 * null when no row matches. The caller owns conn and must keep it open. SQL exceptions
	 * propagate to the caller.
	 */
	public static StampTaxBill createStampTaxBill(String objectNo,Connection conn,String Flag) throws Exception{
		StampTaxBill stampTaxBill = null;
		PreparedStatement pstmt=null;
		ResultSet rset=null;
		String ContractSerialNo = "";
		Object Record = null;
		
		// For "NET" the values come from business_change_log rows of type RushNetStampTax. Their
		// generic columns are aliased to the names read below, so both branches share one mapping.
		if("NET".equals(Flag)){
			pstmt=conn.prepareStatement("select (select to_char(sysdate,'yyyymmddhhmiss') from dual) as maxPutOutNo, bcl.objectno as SerialNo, bcl.ColName as ActualStampTax,bcl.status as Currency,bcl.NewValue as DeductAccNo,bcl.OldValue as OperateOrgID from business_change_log bcl where  bcl.objecttype = 'RushNetStampTax' and bcl.objectno = ?");
			pstmt.setString(1,objectNo);
		}else{
			// Otherwise objectNo is bound twice, once as the contract serial and once as the
			// put-out's contract serial. When several put-outs match, only the first row read is
			// used.
			pstmt=conn.prepareStatement("select BC.SerialNo,(select to_char(sysdate,'yyyymmddhhmiss') from dual) as maxPutOutNo,BC.ActualStampTax,BP.OperateOrgID,BP.Currency,BP.DeductAccNo from Business_Contract BC,Business_PutOut BP where BC.SerialNo = ? and BP.CONTRACTSERIALNO = ?");
			pstmt.setString(1,objectNo);
			pstmt.setString(2,objectNo);
		}
		rset=pstmt.executeQuery();
		if(rset.next()){
			stampTaxBill = new StampTaxBill();
			stampTaxBill.setContractSerialNo(rset.getString("SerialNo"));
			// Local serial is the source serial with the database time in yyyymmddhhmiss form
			// appended. For example, serial C001 with time string T gives C001T.
			stampTaxBill.setSerialNo(rset.getString("SerialNo")+rset.getString("maxPutOutNo"));
			// JDBC getDouble returns 0 for SQL NULL, so a missing tax amount produces a
			// zero-amount bill.
			stampTaxBill.setAmount(rset.getDouble("ActualStampTax"));
			stampTaxBill.setOrgID(rset.getString("OperateOrgID"));
			stampTaxBill.setCurrency(rset.getString("Currency"));
			stampTaxBill.setDeductAccNo(rset.getString("DeductAccNo"));
		}
		rset.close();
		pstmt.close();
		return stampTaxBill;
	}
	
	public double getAmount() {
		return Amount;
	}
	public void setAmount(double amount) {
		Amount = amount;
	}
	public String getOrgID() {
		return OrgID;
	}
	public void setOrgID(String orgID) {
		OrgID = orgID;
	}
	public String getCurrency() {
		return Currency;
	}
	public void setCurrency(String currency) {
		Currency = currency;
	}
	public String getDeductAccNo() {
		return DeductAccNo;
	}
	public void setDeductAccNo(String deductAccNo) {
		DeductAccNo = deductAccNo;
	}
	public String getTransSerialNo() {
		return TransSerialNo;
	}
	public void setTransSerialNo(String transSerialNo) {
		TransSerialNo = transSerialNo;
	}

	public String getSerialNo() {
		return SerialNo;
	}

	public void setSerialNo(String serialNo) {
		SerialNo = serialNo;
	}

	public String getContractSerialNo() {
		return ContractSerialNo;
	}

	public void setContractSerialNo(String contractSerialNo) {
		ContractSerialNo = contractSerialNo;
	}
	
}
