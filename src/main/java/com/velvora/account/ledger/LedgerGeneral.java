/*
 * Carries one ledger_general row and batches writes against that table. There is a delete by loan
 * and account, and a merge that either adds amounts to the row matching loan, subject and account
 * set or inserts a new row with a SEQ_CLEAN serial number. The deprecated update and insert
 * methods all route to the merge. executeBatch sends each opened batch in a fixed order, and the
 * static getBalance methods read the stored balances keyed by subject.
 */
package com.velvora.account.ledger;

import com.velvora.account.exception.LoanException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

public class LedgerGeneral{
	private String PutOutNo;
	private String AccountNo;  //GL账户
	private String Currency;
	private String SubjectNo;
	/**
	 * Both balances start at 0.0 and are added, not assigned, when the merge finds a matching row.
	 */
	private double CreditBalance  = 0.0;	
	private double DebitBalance  = 0.0;
	private String OrgID;
	private String SerialNo;
	private String Direction;
	private String SubjectName;
	private String BankCodeNo = "";
	/**
	 * AccountSet is part of the merge match key, so rows written without setting it match on the
	 * empty default.
	 */
	private String AccountSet = "";
	
	private String SqlUpdateLedgerGeneral;
	private String SqlInsertLedgerGeneral;
	private String SqlDeleteLedgerGeneral;
	private String SqlUpAndInLedgerGeneral;
    private PreparedStatement psUpdateLedgerGeneral = null;
	private PreparedStatement psInsertLedgerGeneral = null;
	private PreparedStatement psDeleteLedgerGeneral = null;
	private PreparedStatement psUpAndInLedgerGeneral = null;
	
	/**
	 * Deletes every row of the loan with that account number, whatever its subject.
	 */
	public void OpenDeleteLedgerGeneral(Connection conn) throws Exception{
		  this.SqlDeleteLedgerGeneral =
		             "Delete From ledger_general WHERE PutOutNo = ? And AccountNo=?";
		  this.psDeleteLedgerGeneral = conn.prepareStatement(SqlDeleteLedgerGeneral);
	}
	/**
	 * Requires OpenDeleteLedgerGeneral first, since the statement field is otherwise null.
	 */
	public void DeleteLedgerGeneral() throws Exception{
	   	  this.psDeleteLedgerGeneral.setString(1,this.PutOutNo);
		  this.psDeleteLedgerGeneral.setString(2,this.AccountNo);
	   	  this.psDeleteLedgerGeneral.addBatch(); //批量
	}

	/**
	 * On a match, only the two balances change: a row with credit 100 merged with a batched credit
	 * of 30 ends at 130. AccountNo, Currency, OrgID, SubjectName, Direction and BankCodeNo are
	 * written only when a new row is inserted.
	 */
	public void OpenUpAndInLedgerGeneral(Connection conn) throws Exception{
		  // 已存在则累加余额，否则插入新记录
		  this.SqlUpAndInLedgerGeneral =
		  	   "merge into ledger_general lg " +
		  	   " using (select ? as PutOutNo,? as AccountNo,? as SubjectNo,? as Currency,? as CreditBalance,? " +
		  	   		"as DebitBalance,? as OrgID,? as SubjectName,? as Direction,? as BankCodeNo,? AS AccountSet from dual) t " +
		  	   " on (lg.PutOutNo = t.PutOutNo and lg.subjectno = t.subjectno AND lg.AccountSet=t.AccountSet) " +
		  	   
		  	   " when matched then  " +
		  	   "  UPDATE SET CreditBalance=lg.CreditBalance+t.CreditBalance," +
		  	   		"DebitBalance=lg.DebitBalance+t.DebitBalance  " +
		  	   " when not matched then  " +
		  	   "     Insert (PutOutNo,AccountNo,SubjectNo,Currency,CreditBalance,DebitBalance,OrgID,SerialNo,SubjectName,Direction,BankCodeNo,AccountSet)  " +
		  	   " \t\t\t\tVALUES(t.PutOutNo,t.AccountNo,t.SubjectNo,t.Currency,t.CreditBalance,t.DebitBalance," +
		  	   		"t.OrgID,SEQ_CLEAN.NEXTVAL,t.SubjectName,t.Direction,t.BankCodeNo,t.AccountSet)";
		  this.psUpAndInLedgerGeneral = conn.prepareStatement(SqlUpAndInLedgerGeneral);
	}
	
	/**
	 * The eleven bindings follow the column order of the select from dual. The SerialNo field is
	 * never bound, since inserts take their serial from the sequence.
	 */
	public void UpAndInLedgerGeneral() throws Exception{
   	  this.psUpAndInLedgerGeneral.setString(1,this.PutOutNo);
   	  this.psUpAndInLedgerGeneral.setString(2,this.AccountNo);
   	  this.psUpAndInLedgerGeneral.setString(3,this.SubjectNo);
   	  this.psUpAndInLedgerGeneral.setString(4,this.Currency);
   	  this.psUpAndInLedgerGeneral.setDouble(5,this.CreditBalance);
   	  this.psUpAndInLedgerGeneral.setDouble(6, this.DebitBalance);
   	  this.psUpAndInLedgerGeneral.setString(7, this.OrgID);
   	  this.psUpAndInLedgerGeneral.setString(8, this.SubjectName);
   	  this.psUpAndInLedgerGeneral.setString(9, this.Direction);
   	  this.psUpAndInLedgerGeneral.setString(10, this.BankCodeNo);
   	  this.psUpAndInLedgerGeneral.setString(11, this.AccountSet);
   	  this.psUpAndInLedgerGeneral.addBatch(); //批量
	}
	/**
	 * All four deprecated methods delegate to the merge. Each open call prepares a new statement
	 * and replaces the field, so any rows batched on the earlier statement are no longer flushed
	 * by executeBatch.
	 */
	@Deprecated
	public void OpenUpdateLedgerGeneral(Connection conn) throws Exception{
		this.OpenUpAndInLedgerGeneral(conn);
	}
	@Deprecated
	public void UpdateLedgerGeneral() throws Exception{
		this.UpAndInLedgerGeneral();
	}
	@Deprecated
	public void OpenInsertLedgerGeneral(Connection conn) throws Exception{
		this.OpenUpAndInLedgerGeneral(conn);
	}
	@Deprecated
	public void InsertLedgerGeneral () throws Exception{
		this.UpAndInLedgerGeneral();
	}
	
	/**
	 * Batches run in this order: update, delete, insert, then merge. Within one flush, a delete
	 * followed by a merge for the same loan therefore leaves only the merged row.
	 */
	public void executeBatch() throws Exception,LoanException{
		  if(this.psUpdateLedgerGeneral !=null){
			  this.psUpdateLedgerGeneral.executeBatch();
		  } 
		  if(this.psDeleteLedgerGeneral !=null){
			  this.psDeleteLedgerGeneral.executeBatch();
		  }
		  if(this.psInsertLedgerGeneral !=null){
			  this.psInsertLedgerGeneral.executeBatch();
		  } 
		  if(this.psUpAndInLedgerGeneral !=null){
			  this.psUpAndInLedgerGeneral.executeBatch();
		  }
	}
	
	public void close() throws Exception,LoanException{ 
		  if(this.psUpdateLedgerGeneral !=null){
		     this.psUpdateLedgerGeneral.close();
		  } 
		  if(this.psInsertLedgerGeneral !=null){
			  this.psInsertLedgerGeneral.close();
		  } 
		  if(this.psDeleteLedgerGeneral !=null){
			  this.psDeleteLedgerGeneral.close();
		  }
		  if(this.psUpAndInLedgerGeneral !=null){
			  this.psUpAndInLedgerGeneral.close();
		  }
	}
	
	/**
	 * Each value is the sum of the two balance columns: credit 100 and debit 40 give 140, and SQL
	 * NULL reads as 0. Several rows with the same subject, such as different account sets,
	 * overwrite each other, so the last row read wins.
	 */
	public static HashMap<String,Double> getBalance(String putOutNo,Connection conn) throws Exception{
		HashMap<String,Double> balanceMap = new HashMap<String,Double>();
		String sql = "select * from ledger_general Where PutOutNo = ? ";
		Double balance = null;
		PreparedStatement pstmt = conn.prepareStatement(sql);
		pstmt.setString(1,putOutNo);
		ResultSet rs = pstmt.executeQuery();
		while(rs.next()){
			balance = rs.getDouble("Creditbalance")+rs.getDouble("Debitbalance");
			balanceMap.put(rs.getString("SubjectNo"), balance);
		}
		rs.close();
		pstmt.close();
		return balanceMap;
	}
	
	/**
	 * Same sum as the other overload, limited to one account set, which matches the merge's key of
	 * loan, subject and account set.
	 */
	public static HashMap<String,Double> getBalance(String putOutNo,String AccSet,Connection conn) throws Exception{
		HashMap<String,Double> balanceMap = new HashMap<String,Double>();
		String sql = "select * from ledger_general Where PutOutNo = ? and AccountSet = ?";
		Double balance = null;
		PreparedStatement pstmt = conn.prepareStatement(sql);
		pstmt.setString(1,putOutNo);
		pstmt.setString(2,AccSet);
		ResultSet rs = pstmt.executeQuery();
		while(rs.next()){
			balance = rs.getDouble("Creditbalance")+rs.getDouble("Debitbalance");
			balanceMap.put(rs.getString("SubjectNo"), balance);
		}
		rs.close();
		pstmt.close();
		return balanceMap;
	}
	
	public String getPutOutNo() {
		return PutOutNo;
	}
	public void setPutOutNo(String putOutNo) {
		PutOutNo = putOutNo;
	}
	public String getCurrency() {
		return Currency;
	}
	public void setCurrency(String currency) {
		Currency = currency;
	}
	public String getSubjectNo() {
		return SubjectNo;
	}
	public void setSubjectNo(String subjectNo) {
		SubjectNo = subjectNo;
	}
	public double getCreditBalance() {
		return CreditBalance;
	}
	/**
	 * On a merge match this amount is added to the stored credit balance rather than replacing it.
	 */
	public void setCreditBalance(double creditBalance) {
		CreditBalance = creditBalance;
	}
	public double getDebitBalance() {
		return DebitBalance;
	}
	public void setDebitBalance(double debitBalance) {
		DebitBalance = debitBalance;
	}
	public String getOrgID() {
		return OrgID;
	}
	public void setOrgID(String orgID) {
		OrgID = orgID;
	}
	public String getAccountNo() {
		return AccountNo;
	}
	public void setAccountNo(String accountNo) {
		AccountNo = accountNo;
	}
	public String getSerialNo() {
		return SerialNo;
	}
	/**
	 * SerialNo is not written by the merge, which takes the new row's serial from SEQ_CLEAN.
	 */
	public void setSerialNo(String serialNo) {
		SerialNo = serialNo;
	}
	public String getSubjectName() {
		return SubjectName;
	}
	public void setSubjectName(String subjectName) {
		SubjectName = subjectName;
	}
	public String getDirection() {
		return Direction;
	}
	public void setDirection(String direction) {
		Direction = direction;
	}
	public String getBankCodeNo() {
		return BankCodeNo;
	}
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
