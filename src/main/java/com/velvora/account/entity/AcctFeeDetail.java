/*
 * Maps one row of the Acct_Fee_Detail table onto an object and back. createAcctFeeDetail loads a
 * row by serial number, and two lookup helpers read Business_PutOut and code_library. Writes go
 * through two batched prepared statements held on the instance: a caller opens a statement with a
 * connection, sets fields and queues rows with the Insert or Update method, flushes them with
 * executeBatch, and finally calls close. Queuing before opening fails, because the statement field
 * is still null.
 */
package com.velvora.account.entity;

import com.velvora.account.exception.LoanException;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.account.write.LoanObject;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class AcctFeeDetail implements LoanObject {
	private String SerialNo;
	private String ObjectNo;
	private String ObjectType;
	private double Amount; 
	private String FeeType;
	private String Orgid;
	private String Currency;
	private String BeginDate;
	private String EndDate;
	private String Status;
	private String IfDeferred;
	private String InputUserID;
	private String InputOrgID;
	private double FinishAmt;
	private String OccurDate;
	private String DeductAccNo;
	private String Flag;
	private String BankFlag;
	private String PayMethod;
	/**
	 * Starts as an empty string rather than null; createAcctFeeDetail overwrites it with the
	 * column value, which may be null.
	 */
	private String RelativeSerialNo = "";
	/**
	 * Not read by createAcctFeeDetail, so a loaded object keeps this empty-string default, and
	 * that default is what the insert binds at parameter 21 unless a setter changes it.
	 */
	private String IsIntermediaryFee = "";
	/**
	 * Carried in memory only; neither the load nor either SQL statement reads or writes it.
	 */
	private String TransSerialNo;
	private String DocumentSerialNo;
	
	/**
	 * Holds the SQL text built by the matching Open method; each prepared statement is compiled
	 * from it and kept for reuse across many queued rows.
	 */
	private String SqlInsertAcctFeeDetail;
	private String SqlUpdateAcctFeeDetail;
	
	private PreparedStatement psInsertAcctFeeDetail = null;
	private PreparedStatement psUpdateAcctFeeDetail = null;
	
	/**
	 * Returns null when no row matches, so callers must check before use. The serial number is
	 * taken from the argument rather than the result set. If several rows share the serial number,
	 * only the first is read.
	 */
	public static AcctFeeDetail createAcctFeeDetail(String SerialNo, Connection conn) throws Exception{
		AcctFeeDetail afd = null;
		String sql = " select * from Acct_Fee_Detail where serialNo = ? ";
		PreparedStatement stmt = conn.prepareStatement(sql);
		stmt.setString(1, SerialNo);
		ResultSet rs = stmt.executeQuery();
		if(rs.next()){
			afd = new AcctFeeDetail();
			afd.setSerialNo(SerialNo);
			afd.setObjectNo(rs.getString("ObjectNo"));
			afd.setObjectType(rs.getString("ObjectType"));
			afd.setAmount(rs.getDouble("Amount"));
			afd.setFeeType(rs.getString("FeeType"));
			afd.setOrgid(rs.getString("Orgid"));
			afd.setCurrency(rs.getString("Currency"));
			afd.setBeginDate(rs.getString("BeginDate"));
			afd.setEndDate(rs.getString("EndDate"));
			afd.setStatus(rs.getString("Status"));
			afd.setIfDeferred(rs.getString("IfDeferred"));
			afd.setInputUserID(rs.getString("InputUserID"));
			afd.setInputOrgID(rs.getString("InputOrgID"));
			afd.setFinishAmt(rs.getDouble("FinishAmt"));
			afd.setOccurDate(rs.getString("OccurDate"));
			afd.setDeductAccNo(rs.getString("DeductAccNo"));
			afd.setFlag(rs.getString("Flag"));
			afd.setBankFlag(rs.getString("BankFlag"));
			afd.setPayMethod(rs.getString("PayMethod"));
			afd.setRelativeSerialNo(rs.getString("RelativeSerialNo"));
			afd.setDocumentSerialNo(rs.getString("DocumentSerialNo"));
		}
		rs.close();
		stmt.close();
		return afd;
	}
	
	
	/**
	 * @Desc: 获得当前操作的OpeOrgID
	 */
	public String getOperateOrgID(String ObjectNo,Connection conn) throws Exception{
		String 	sql  = "select OperateOrgID from Business_PutOut where SerialNo = ?";		
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setString(1, ObjectNo);
		String OperateOrgID = "";
		ResultSet rs = ps.executeQuery();
		if(rs.next()){
			OperateOrgID = rs.getString("OperateOrgID");
		}
		rs.close();
		ps.close();
		return OperateOrgID;
	}
	
	/**
	 * @Desc: 取得手续费的结束日期
	 * @Param  ObjectNo--当前交易流水号
	 * */
	public String getEndDate(String ObjectNo,Connection conn) throws Exception {
		String sBusinessKind="";
		int months=0;
		String sql="select BusinessKind from Business_Putout Where SerialNo=?";
		PreparedStatement 	stmt = conn.prepareStatement(sql);
		stmt.setString(1, ObjectNo);
		ResultSet 	rs1  = stmt.executeQuery();	
		// The loop keeps the last row's value; with no matching row, sBusinessKind stays at its
		// initial value and the second lookup runs with it.
		while(rs1.next()){
			sBusinessKind=rs1.getString("BusinessKind");
		}	
		sql = "Select relativecode From code_library Where codeno='FeeConfig' and ItemNo=?";
		PreparedStatement 	stmt2 = conn.prepareStatement(sql);
		stmt2.setString(1, sBusinessKind);
		ResultSet 	rs2  = stmt2.executeQuery();	
		// The code_library relativecode for the business kind gives the month count, for example
		// "12" yields months = 12. If no row matches, months stays 0.
		while(rs2.next()){
			months = DataConvert.toInt(rs2.getString("relativecode"));
		}	
		rs2.close();
		stmt2.close();
		rs1.close();
		stmt.close();
		// Shifts the current business date, not BeginDate, by the month count, passing unit code
		// "M" to DateTools.getRelativeDate.
		return DateTools.getRelativeDate(SystemConfig.getBusinessDate(conn),"M",months);
	}
	
	
	/**********************************************************************************************
	 * 
	 * Insert Acct_Fee_Detail
	 *
	 **********************************************************************************************/
	public void OpenInsertAcctFeeDetail(Connection conn) throws Exception {
		// The 21 columns here must stay in the same order as the 21 placeholders and the setter
		// indexes in InsertAcctFeeDetail. RelativeSerialNo and TransSerialNo are not among them.
		SqlInsertAcctFeeDetail = " Insert Into Acct_Fee_Detail(" +
								"SerialNo," +
								"ObjectNo," +
								"ObjectType," +
								"Amount," +
								"FeeType," +
								"Orgid," +
								"Currency," +
								"BeginDate," +
								"EndDate," +
								"Status," +
								"IfDeferred," +
								"InputUserID," +
								"InputOrgID," +
								"FinishAmt," +
								"OccurDate," +
								"DeductAccNo," +
								"Flag,BankFlag,PayMethod,DocumentSerialNo,IsIntermediaryFee) " +
								"VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		
		psInsertAcctFeeDetail = conn.prepareStatement(SqlInsertAcctFeeDetail);
	}
	
	/**
	 * Binds the current field values and queues one row; nothing reaches the database until
	 * executeBatch. Because the values are copied at addBatch, the same object can be changed and
	 * queued again for another row.
	 */
	public void InsertAcctFeeDetail() throws Exception {
		psInsertAcctFeeDetail.setString(1,SerialNo);//SerialNo
		psInsertAcctFeeDetail.setString(2,ObjectNo);
		psInsertAcctFeeDetail.setString(3,ObjectType);
		psInsertAcctFeeDetail.setDouble(4,Amount);
		psInsertAcctFeeDetail.setString(5,FeeType);
		psInsertAcctFeeDetail.setString(6,Orgid);
		psInsertAcctFeeDetail.setString(7,Currency);
		psInsertAcctFeeDetail.setString(8,BeginDate);
		psInsertAcctFeeDetail.setString(9,EndDate);
		psInsertAcctFeeDetail.setString(10,Status);
		psInsertAcctFeeDetail.setString(11,IfDeferred);
		psInsertAcctFeeDetail.setString(12,InputUserID);
		psInsertAcctFeeDetail.setString(13,InputOrgID);
		psInsertAcctFeeDetail.setDouble(14,FinishAmt);
		psInsertAcctFeeDetail.setString(15,OccurDate);
		psInsertAcctFeeDetail.setString(16,DeductAccNo);
		psInsertAcctFeeDetail.setString(17,Flag);
		psInsertAcctFeeDetail.setString(18,BankFlag);
		psInsertAcctFeeDetail.setString(19,PayMethod);
		psInsertAcctFeeDetail.setString(20,DocumentSerialNo);
		psInsertAcctFeeDetail.setString(21,IsIntermediaryFee);
		psInsertAcctFeeDetail.addBatch();
	}
	
	public void OpenUpdateAcctFeeDetail(Connection conn) throws Exception {
		// Only FinishAmt and OccurDate change, keyed by SerialNo; other fields set on the object
		// are ignored by this statement.
		SqlUpdateAcctFeeDetail = "update Acct_Fee_Detail" +
								" set FinishAmt = ?," +
								"OccurDate = ?" +
								" where Serialno = ?";
		
		
		psUpdateAcctFeeDetail = conn.prepareStatement(SqlUpdateAcctFeeDetail);
	}
	
	/**
	 * Requires OpenUpdateAcctFeeDetail first. A serial number with no matching row is queued
	 * without complaint and simply updates nothing.
	 */
	public void UpdateAcctFeeDetail() throws Exception {
		psUpdateAcctFeeDetail.setDouble(1,FinishAmt);
		psUpdateAcctFeeDetail.setString(2,OccurDate);
		psUpdateAcctFeeDetail.setString(3,SerialNo);
		psUpdateAcctFeeDetail.addBatch();
	}
	
	
	/**********************************************************************************************
	 *
	 *  重要的公共方法执行区
	 *
	 **********************************************************************************************/

	public void executeBatch() throws Exception, LoanException{
		// Inserts run before updates, so an update queued for a row inserted in the same round
		// finds that row. A statement that was never opened is skipped.
		if(psInsertAcctFeeDetail != null){
			psInsertAcctFeeDetail.executeBatch();
		}
		if(psUpdateAcctFeeDetail != null){
			psUpdateAcctFeeDetail.executeBatch();
		}
	}

	/** 
	 * 关闭语句
	 */
	public void close() throws Exception, LoanException{
		// The statement fields are left non-null after closing, so queuing or flushing again needs
		// a fresh Open call first.
		if(psInsertAcctFeeDetail != null){
			psInsertAcctFeeDetail.close();
		}
		if(psUpdateAcctFeeDetail != null){
			psUpdateAcctFeeDetail.close();
		}
	}
	
	public String getSerialNo() {
		return SerialNo;
	}
	public void setSerialNo(String serialNo) {
		SerialNo = serialNo;
	}
	public String getObjectNo() {
		return ObjectNo;
	}
	public void setObjectNo(String objectNo) {
		ObjectNo = objectNo;
	}
	public String getObjectType() {
		return ObjectType;
	}
	public void setObjectType(String objectType) {
		ObjectType = objectType;
	}
	public double getAmount() {
		return Amount;
	}
	public void setAmount(double amount) {
		Amount = amount;
	}
	public String getFeeType() {
		return FeeType;
	}
	public void setFeeType(String feeType) {
		FeeType = feeType;
	}
	public String getOrgid() {
		return Orgid;
	}
	public void setOrgid(String orgid) {
		Orgid = orgid;
	}
	public String getCurrency() {
		return Currency;
	}
	public void setCurrency(String currency) {
		Currency = currency;
	}
	public String getBeginDate() {
		return BeginDate;
	}
	public void setBeginDate(String beginDate) {
		BeginDate = beginDate;
	}
	/**
	 * Plain getter for the stored field; the two-argument overload above computes a date instead.
	 */
	public String getEndDate() {
		return EndDate;
	}
	public void setEndDate(String endDate) {
		EndDate = endDate;
	}
	public String getStatus() {
		return Status;
	}
	public void setStatus(String status) {
		Status = status;
	}
	public String getIfDeferred() {
		return IfDeferred;
	}
	public void setIfDeferred(String ifDeferred) {
		IfDeferred = ifDeferred;
	}
	public String getInputUserID() {
		return InputUserID;
	}
	public void setInputUserID(String inputUserID) {
		InputUserID = inputUserID;
	}
	public String getInputOrgID() {
		return InputOrgID;
	}
	public void setInputOrgID(String inputOrgID) {
		InputOrgID = inputOrgID;
	}
	public double getFinishAmt() {
		return FinishAmt;
	}
	public void setFinishAmt(double finishAmt) {
		FinishAmt = finishAmt;
	}
	public String getOccurDate() {
		return OccurDate;
	}
	public void setOccurDate(String occurDate) {
		OccurDate = occurDate;
	}
	public String getDeductAccNo() {
		return DeductAccNo;
	}
	public void setDeductAccNo(String deductAccNo) {
		DeductAccNo = deductAccNo;
	}
	public String getFlag() {
		return Flag;
	}
	public void setFlag(String flag) {
		Flag = flag;
	}

	public String getBankFlag() {
		return BankFlag;
	}

	public void setBankFlag(String bankFlag) {
		BankFlag = bankFlag;
	}

	/**
	 * Filled by createAcctFeeDetail but never written by the insert or update statements.
	 */
	public String getRelativeSerialNo() {
		return RelativeSerialNo;
	}

	public void setRelativeSerialNo(String relativeSerialNo) {
		RelativeSerialNo = relativeSerialNo;
	}

	public String getTransSerialNo() {
		return TransSerialNo;
	}

	public void setTransSerialNo(String transSerialNo) {
		TransSerialNo = transSerialNo;
	}

	public String getPayMethod() {
		return PayMethod;
	}

	public void setPayMethod(String payMethod) {
		PayMethod = payMethod;
	}

	public String getDocumentSerialNo() {
		return DocumentSerialNo;
	}

	public void setDocumentSerialNo(String documentSerialNo) {
		DocumentSerialNo = documentSerialNo;
	}

	/**
	 * Its value goes into the IsIntermediaryFee column on insert; loading a row does not read this
	 * column back.
	 */
	public String getIsIntermediaryFee() {
		return IsIntermediaryFee;
	}

	public void setIsIntermediaryFee(String isIntermediaryFee) {
		IsIntermediaryFee = isIntermediaryFee;
	}
}
