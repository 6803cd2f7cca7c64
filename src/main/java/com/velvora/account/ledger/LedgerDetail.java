/*
 * Carries one Ledger_Detail row's values and owns two batched JDBC statements. An Open method
 * prepares a statement, and InsertLedgerDetail or UpdateLedgerDetail binds the current field
 * values and adds them to that statement's batch. executeBatch sends whichever batches were
 * opened, and close releases the statements. One object can be refilled and batched repeatedly,
 * and clone gives a shallow copy that shares the same prepared statements.
 */
package com.velvora.account.ledger;

import com.velvora.account.exception.LoanException;

import java.sql.Connection;
import java.sql.PreparedStatement;

public class LedgerDetail implements Cloneable{
	private String SerialNo;  //流水号
	private String PutOutNo;  //借据号
	private String BillNo;    //放款单号
	private String TransID;   //交易ID
	private String SortID;    //排序码
	private String OccurTime; //发生时间
	private String OccurDate; //发生日期
	private String Currency;  //币种
	private String SubjectNo; //科目
	
	/**
	 * Both amounts start at 0.0, so a row that sets only one side is inserted with zero on the
	 * other.
	 */
	private double CreditAmt = 0.0;
	private double DebitAmt  =0.0;
	private String HandStatus;  //支付标志
	private String OrgID;
	private String AccountNo;  //GL账户
	private String LoanWay;   //贷款方式
	/**
	 * Defaults to an empty string, so the insert binds "" rather than null unless a setter
	 * replaces it.
	 */
	private String BankCodeNo = "";  //金融机构代码
	/**
	 * subjectname, LoanWay and AccountNo are held on the object but are not written by the insert
	 * statement.
	 */
	private String subjectname;
	private String AccountSet;
	
	private String SqlInsertLedgerDetail;
	private String sqlUpdateLedgerDetail;
    private PreparedStatement psInsertLedgerDetail = null;
	private PreparedStatement psUpdateLedgerDetail = null;
	
	/**
	 * The update changes HandStatus on every Ledger_Detail row with the given BillNo, which may be
	 * more than one row.
	 */
	public void OpenUpdateLedgerDetail(Connection conn) throws Exception, LoanException {
		this.sqlUpdateLedgerDetail =  "Update Ledger_Detail set HandStatus = ? WHERE BillNo = ?";
		this.psUpdateLedgerDetail = conn.prepareStatement(sqlUpdateLedgerDetail);
	}
	
	/**
	 * Requires OpenUpdateLedgerDetail first, since the statement field is otherwise null.
	 */
	public void UpdateLedgerDetail() throws Exception, LoanException {
   	      this.psUpdateLedgerDetail.setString(1,this.HandStatus);
   	      this.psUpdateLedgerDetail.setString(2, this.BillNo);
   	      this.psUpdateLedgerDetail.addBatch(); //批量
	}

	/**
	 * The fifteen placeholders follow the column list in order, and InsertLedgerDetail binds them
	 * by the same positions.
	 */
	public void OpenInsertLedgerDetail(Connection conn) throws Exception{
		  this.SqlInsertLedgerDetail =
									" Insert Into Ledger_Detail(SerialNo,PutOutNo,BillNo,TransID,SortID," +
									"OccurTime, OccurDate,Currency,SubjectNo,CreditAmt,DebitAmt," +
									"HandStatus,OrgID,BankCodeNo,AccountSet) " +
		                      " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,? )";
	  this.psInsertLedgerDetail = conn.prepareStatement(SqlInsertLedgerDetail);
	}
	
	
	/**
	 * Values are bound at call time, so changing a field afterwards affects only later rows, not
	 * ones already in the batch.
	 */
	public void InsertLedgerDetail() throws Exception{
	  this.psInsertLedgerDetail.setString(1,this.SerialNo);
	  this.psInsertLedgerDetail.setString(2,this.PutOutNo);
	  this.psInsertLedgerDetail.setString(3,this.BillNo);
	  this.psInsertLedgerDetail.setString(4,this.TransID);
	  this.psInsertLedgerDetail.setString(5,this.SortID);
	  this.psInsertLedgerDetail.setString(6,this.OccurTime);
	  this.psInsertLedgerDetail.setString(7,this.OccurDate);
	  this.psInsertLedgerDetail.setString(8,this.Currency);
	  this.psInsertLedgerDetail.setString(9,this.SubjectNo);
	  this.psInsertLedgerDetail.setDouble(10,this.CreditAmt);
	  this.psInsertLedgerDetail.setDouble(11,this.DebitAmt);
	  this.psInsertLedgerDetail.setString(12,this.HandStatus);
	  this.psInsertLedgerDetail.setString(13,this.OrgID);
	  this.psInsertLedgerDetail.setString(14,this.BankCodeNo);
	  this.psInsertLedgerDetail.setString(15,this.AccountSet);
	  this.psInsertLedgerDetail.addBatch(); //批量
	}
	
	/**
	 * The update batch runs before the insert batch, so updates sent in one flush do not reach
	 * rows inserted in that same flush.
	 */
	public void executeBatch() throws Exception,LoanException{
		  if(this.psUpdateLedgerDetail !=null){
			  this.psUpdateLedgerDetail.executeBatch();
		  } 
		  if(this.psInsertLedgerDetail !=null){
			  this.psInsertLedgerDetail.executeBatch();
		  }
	}
	/**
	 * Closes only the statements that were opened; the connection belongs to the caller.
	 */
	public void close() throws Exception,LoanException{
		  if(this.psUpdateLedgerDetail !=null){
		     this.psUpdateLedgerDetail.close();
		  } 
		  if(this.psInsertLedgerDetail !=null){
			  this.psInsertLedgerDetail.close();
		  }
	}
	
	/**
	 * The class implements Cloneable, so super.clone does not throw here and a copy is returned.
	 * The copy's statement fields point at the same PreparedStatement objects, so its batched rows
	 * join the original's batch.
	 */
	@Override
	public LedgerDetail clone(){
		LedgerDetail ledgerDetail = null;
		try {
			ledgerDetail = (LedgerDetail) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return ledgerDetail;
	}
	
	public String getBillNo() {
		return BillNo;
	}
	public void setBillNo(String billNo) {
		BillNo = billNo;
	}
	public String getCurrency() {
		return Currency;
	}
	public void setCurrency(String currency) {
		Currency = currency;
	}
	
	public String getHandStatus() {
		return HandStatus;
	}
	public void setHandStatus(String handStatus) {
		HandStatus = handStatus;
	}
	public double getCreditAmt() {
		return CreditAmt;
	}
	/**
	 * Credit and debit are bound to separate columns, so setting one never clears the other on a
	 * reused object.
	 */
	public void setCreditAmt(double creditAmt) {
		CreditAmt = creditAmt;
	}
	public double getDebitAmt() {
		return DebitAmt;
	}
	public void setDebitAmt(double debitAmt) {
		DebitAmt = debitAmt;
	}
	public String getOccurDate() {
		return OccurDate;
	}
	public void setOccurDate(String occurDate) {
		OccurDate = occurDate;
	}
	public String getOccurTime() {
		return OccurTime;
	}
	public void setOccurTime(String occurTime) {
		OccurTime = occurTime;
	}
	public String getOrgID() {
		return OrgID;
	}
	public void setOrgID(String orgID) {
		OrgID = orgID;
	}
	public String getPutOutNo() {
		return PutOutNo;
	}
	public void setPutOutNo(String putOutNo) {
		PutOutNo = putOutNo;
	}
	public String getSortID() {
		return SortID;
	}
	public void setSortID(String sortID) {
		SortID = sortID;
	}
	public String getSubjectNo() {
		return SubjectNo;
	}
	public void setSubjectNo(String subjectNo) {
		SubjectNo = subjectNo;
	}
	public String getTransID() {
		return TransID;
	}
	public void setTransID(String transID) {
		TransID = transID;
	}
	public String getSerialNo() {
		return SerialNo;
	}
	public void setSerialNo(String serialNo) {
		SerialNo = serialNo;
	}
	public String getAccountNo() {
		return AccountNo;
	}
	/**
	 * AccountNo is not bound by InsertLedgerDetail, so setting it has no effect on inserted rows.
	 */
	public void setAccountNo(String accountNo) {
		AccountNo = accountNo;
	}
	public String getLoanWay() {
		return LoanWay;
	}
	public void setLoanWay(String loanWay) {
		LoanWay = loanWay;
	}

	public String getSubjectname() {
		return subjectname;
	}

	public void setSubjectname(String subjectname) {
		this.subjectname = subjectname;
	}
	public String getBankCodeNo() {
		return BankCodeNo;
	}
	/**
	 * Passing null here replaces the empty-string default and binds a null bank code.
	 */
	public void setBankCodeNo(String bankCodeNo) {
		BankCodeNo = bankCodeNo;
	}
	public String getAccountSet() {
		return AccountSet;
	}
	public void setAccountSet(String accountSet) {
		AccountSet = accountSet;
	}
	
}
