/*
 * Mirrors one row of the loan_balance_off table and wraps the JDBC statements that write it.
 * setLoanBalanceOff fills the fields from the row for a putout number. Writing is a cycle: an Open
 * method prepares a statement on a connection, InsertLoanBalanceOff or UpdateLoanBalanceOff binds
 * the current field values and queues them, executeBatch sends the queued rows, and close releases
 * both statements. The prepared statements are instance state, so one object can be refilled and
 * queued many times between Open and executeBatch. getAccountSubjectHashMap is a separate static
 * lookup on ledger_general that touches no fields.
 */
package com.velvora.account.entity;

import com.velvora.account.write.LoanObject;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

public class LoanBalanceOff implements LoanObject {
	
	/**
	 * Each field matches the loan_balance_off column of the same name. The insert binds all 23 of
	 * them, while the update binds only NORMALBALANCE, LOANSTATUS and FINISHDATE, keyed by
	 * PUTOUTNO.
	 */
	private String SERIALNO;
	private String PUTOUTNO;
	private String CUSTOMERID;
	private String CUSTOMERNAME;
	private String ACTUALSERIALNO;
	private String BUSINESSTYPE;
	private String CURRENCY;
	private String PUTOUTDATE;
	private String MATURITYDATE;
	private double BUSINESSSUM;
	private double NORMALBALANCE;
	private String ORGID;
	private String UPDATEDATE;
	private String USERID;
	private String CONTRACTSERIALNO;
	private int LOANTERM;
	private String LOANTERMFLAG;
	private String LOANSTATUS;
	private String FINISHDATE;
	private String BUSINESSSUBTYPE;
	private String CUSTOMERTYPE;
	private String BUSINESSKIND;
	private String BANKFLAG;
	
	/**
	 * These stay null until the matching Open method runs. The insert or update method throws
	 * NullPointerException if called before that, while executeBatch and close skip a null
	 * statement.
	 */
	private PreparedStatement psInsertLoanBalanceOff = null;
	private PreparedStatement psUpdateLoanBalanceOff = null;
	
	/** 
	 * 查询科目编号、核算户
	 * @param putOutNo
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	public static HashMap<String,String> getAccountSubjectHashMap(String putOutNo,Connection conn) throws Exception{
		
		// The map is keyed by AccountNo with SubjectNo as the value. If two rows share an
		// AccountNo, the later row's SubjectNo overwrites the earlier one, and a putout number
		// with no rows gives an empty map.
		HashMap<String,String> hmAS = new HashMap<String,String>();
		String sql="select * from ledger_general Where PutOutNo = ?";
		
		PreparedStatement psQueryAS = conn.prepareStatement(sql);
		psQueryAS.setString(1,putOutNo);
		ResultSet rsQueryAS = psQueryAS.executeQuery();
		
		while(rsQueryAS.next()){
			hmAS.put(rsQueryAS.getString("AccountNo"),rsQueryAS.getString("SubjectNo"));
		}
		
		rsQueryAS.close();
		psQueryAS.close();
		
		return hmAS;
		
	}
	
	public void OpenInsertLoanBalanceOff(Connection conn) throws Exception {
	
		// The 23 placeholders follow the column list order, and InsertLoanBalanceOff must bind
		// them position for position. Adding a column means changing the list, the placeholder
		// count and the bindings together.
		String sql=" insert into loan_balance_off (SERIALNO, PUTOUTNO, CUSTOMERID, CUSTOMERNAME, ACTUALSERIALNO, BUSINESSTYPE, CURRENCY, PUTOUTDATE, " +
				" MATURITYDATE, BUSINESSSUM, NORMALBALANCE, ORGID, UPDATEDATE, USERID, CONTRACTSERIALNO, LOANTERM, LOANTERMFLAG, LOANSTATUS, " +
				" FINISHDATE, BUSINESSSUBTYPE, CUSTOMERTYPE, BUSINESSKIND, BANKFLAG) " +
				" values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	
		// The statement stays open on the object and is reused by every InsertLoanBalanceOff call
		// until close.
		psInsertLoanBalanceOff = conn.prepareStatement(sql);
		
	}
	
	public void InsertLoanBalanceOff() throws Exception {
		// Binds whatever the fields hold now, so fill them (by setters or setLoanBalanceOff)
		// before each call; positions 1 to 23 follow the insert column list.
		psInsertLoanBalanceOff.setString(1,this.SERIALNO);
		psInsertLoanBalanceOff.setString(2,this.PUTOUTNO);
		psInsertLoanBalanceOff.setString(3,this.CUSTOMERID);
		psInsertLoanBalanceOff.setString(4,this.CUSTOMERNAME);
		psInsertLoanBalanceOff.setString(5,this.ACTUALSERIALNO);
		psInsertLoanBalanceOff.setString(6,this.BUSINESSTYPE);
		psInsertLoanBalanceOff.setString(7,this.CURRENCY);
		psInsertLoanBalanceOff.setString(8,this.PUTOUTDATE);
		psInsertLoanBalanceOff.setString(9,this.MATURITYDATE);
		psInsertLoanBalanceOff.setDouble(10,this.BUSINESSSUM);
		psInsertLoanBalanceOff.setDouble(11,this.NORMALBALANCE);
		psInsertLoanBalanceOff.setString(12,this.ORGID);
		psInsertLoanBalanceOff.setString(13,this.UPDATEDATE);
		psInsertLoanBalanceOff.setString(14,this.USERID);
		psInsertLoanBalanceOff.setString(15,this.CONTRACTSERIALNO);
		psInsertLoanBalanceOff.setInt(16,this.LOANTERM);
		psInsertLoanBalanceOff.setString(17,this.LOANTERMFLAG);
		psInsertLoanBalanceOff.setString(18,this.LOANSTATUS);
		psInsertLoanBalanceOff.setString(19,this.FINISHDATE);
		psInsertLoanBalanceOff.setString(20,this.BUSINESSSUBTYPE);
		psInsertLoanBalanceOff.setString(21,this.CUSTOMERTYPE);
		psInsertLoanBalanceOff.setString(22,this.BUSINESSKIND);
		psInsertLoanBalanceOff.setString(23,this.BANKFLAG);
		
		// addBatch copies the bound values into a queued row, so the fields can be changed for the
		// next row at once. Nothing reaches the table until executeBatch.
		psInsertLoanBalanceOff.addBatch();
	}
	
	public void setLoanBalanceOff(String putOutNo,Connection conn) throws SQLException{
		  // Selects 22 columns; PUTOUTNO is not read back but taken from the argument.
		  String sql = "Select SERIALNO,CUSTOMERID,CUSTOMERNAME,ACTUALSERIALNO, BUSINESSTYPE,CURRENCY,PUTOUTDATE,MATURITYDATE,BUSINESSSUM,NORMALBALANCE," +
		  		"ORGID,UPDATEDATE,USERID,CONTRACTSERIALNO,LOANTERM,LOANTERMFLAG,LOANSTATUS,FINISHDATE,BUSINESSSUBTYPE,CUSTOMERTYPE,BUSINESSKIND,BANKFLAG" +
		  		" FROM lOAN_BALANCE_OFF WHERE PUTOUTNO= ?";
		 
		  PreparedStatement psQueryLoanBalanceOff = conn.prepareStatement(sql);
		  psQueryLoanBalanceOff.setString(1,putOutNo);
		  // The query is prepared and run outside the try, so a failure there propagates to the
		  // caller as a SQLException.
		  ResultSet rsQueryLoanBalanceOff = psQueryLoanBalanceOff.executeQuery();
		  
		  try{
			  // If several rows share the putout number, each overwrites the fields and the last
			  // one wins. If none match, the fields keep their earlier values and PUTOUTNO is not
			  // set.
			  while(rsQueryLoanBalanceOff.next()){
				  this.setPUTOUTNO(putOutNo);
				  this.setSERIALNO(DataConvert.toString(rsQueryLoanBalanceOff.getString("SERIALNO")));
				  this.setCUSTOMERID(DataConvert.toString(rsQueryLoanBalanceOff.getString("CUSTOMERID")));
				  this.setCUSTOMERNAME(DataConvert.toString(rsQueryLoanBalanceOff.getString("CUSTOMERNAME")));
				  this.setACTUALSERIALNO(DataConvert.toString(rsQueryLoanBalanceOff.getString("ACTUALSERIALNO")));
				  this.setBUSINESSTYPE(DataConvert.toString(rsQueryLoanBalanceOff.getString("BUSINESSTYPE")));
				  this.setCURRENCY(DataConvert.toString(rsQueryLoanBalanceOff.getString("CURRENCY")));
				  this.setPUTOUTDATE(DataConvert.toString(rsQueryLoanBalanceOff.getString("PUTOUTDATE")));
				  this.setMATURITYDATE(DataConvert.toString(rsQueryLoanBalanceOff.getString("MATURITYDATE")));
				  // getDouble and getInt return 0 for SQL NULL, so a missing amount or term reads
				  // as 0.
				  this.setBUSINESSSUM(rsQueryLoanBalanceOff.getDouble("BUSINESSSUM"));
				  this.setNORMALBALANCE(rsQueryLoanBalanceOff.getDouble("NORMALBALANCE"));
				  this.setORGID(DataConvert.toString(rsQueryLoanBalanceOff.getString("ORGID")));
				  this.setUPDATEDATE(DataConvert.toString(rsQueryLoanBalanceOff.getString("UPDATEDATE")));
				  this.setUSERID(DataConvert.toString(rsQueryLoanBalanceOff.getString("USERID")));
				  this.setCONTRACTSERIALNO(DataConvert.toString(rsQueryLoanBalanceOff.getString("CONTRACTSERIALNO")));
				  this.setLOANTERM(rsQueryLoanBalanceOff.getInt("LOANTERM"));
				  this.setLOANTERMFLAG(DataConvert.toString(rsQueryLoanBalanceOff.getString("LOANTERMFLAG")));
				  this.setLOANSTATUS(DataConvert.toString(rsQueryLoanBalanceOff.getString("LOANSTATUS")));
				  this.setFINISHDATE(DataConvert.toString(rsQueryLoanBalanceOff.getString("FINISHDATE")));
				  this.setBUSINESSSUBTYPE(DataConvert.toString(rsQueryLoanBalanceOff.getString("BUSINESSSUBTYPE")));
				  this.setCUSTOMERTYPE(DataConvert.toString(rsQueryLoanBalanceOff.getString("CUSTOMERTYPE")));
				  this.setBUSINESSKIND(DataConvert.toString(rsQueryLoanBalanceOff.getString("BUSINESSKIND")));
				  this.setBANKFLAG(DataConvert.toString(rsQueryLoanBalanceOff.getString("BANKFLAG")));
			  }
			  
			  if(rsQueryLoanBalanceOff!=null){
				  rsQueryLoanBalanceOff.close();
			  }
				
			  if(psQueryLoanBalanceOff!=null){
				  psQueryLoanBalanceOff.close();
			  }
			  
		  }catch(Exception e){
			  // Errors while reading are printed and swallowed, leaving in place any fields set
			  // before the failure.
			  psQueryLoanBalanceOff.close();
			  e.printStackTrace();
		  }
	}
	
	public void OpenUpdateLoanBalanceOff(Connection conn) throws Exception {
		
		// Changes only the balance, status and finish date, and applies to every row with the
		// given PUTOUTNO.
		String sql="UPDATE Loan_Balance_Off set NORMALBALANCE = ?,LOANSTATUS = ?,FINISHDATE = ?  WHERE PUTOUTNO = ?";
	
		psUpdateLoanBalanceOff = conn.prepareStatement(sql);
		
	}
	public void UpdateLoanBalanceOff() throws Exception {
		// Bind order matches the placeholders: balance, status and finish date, then the PUTOUTNO
		// key. Set those four fields before each call.
		psUpdateLoanBalanceOff.setDouble(1,this.NORMALBALANCE);
		psUpdateLoanBalanceOff.setString(2,this.LOANSTATUS);
		psUpdateLoanBalanceOff.setString(3,this.FINISHDATE);
		psUpdateLoanBalanceOff.setString(4,this.PUTOUTNO);
		
		psUpdateLoanBalanceOff.addBatch();
	}
	
	/**
	 * Inserts are flushed before updates, so an update queued in the same cycle can find a row
	 * inserted in it. Whether the writes are committed depends on the connection's auto-commit
	 * setting or on the caller.
	 */
	public void executeBatch() throws Exception{
		if(psInsertLoanBalanceOff!=null){
			psInsertLoanBalanceOff.executeBatch();
		}
		if(psUpdateLoanBalanceOff!=null){
			psUpdateLoanBalanceOff.executeBatch();
		}
	}
	
	public void close() throws Exception{
		// Closes both statements but leaves the fields pointing at them, so another Open call is
		// needed before queuing more rows.
		if(psInsertLoanBalanceOff!=null){
			psInsertLoanBalanceOff.close();
		}
		if(psUpdateLoanBalanceOff!=null){
			psUpdateLoanBalanceOff.close();
		}
	}

	public String getSERIALNO() {
		return SERIALNO;
	}

	public void setSERIALNO(String serialno) {
		SERIALNO = serialno;
	}

	public String getPUTOUTNO() {
		return PUTOUTNO;
	}

	/**
	 * PUTOUTNO is both an inserted column and the WHERE key of UpdateLoanBalanceOff.
	 */
	public void setPUTOUTNO(String putoutno) {
		PUTOUTNO = putoutno;
	}

	public String getCUSTOMERID() {
		return CUSTOMERID;
	}

	public void setCUSTOMERID(String customerid) {
		CUSTOMERID = customerid;
	}

	public String getCUSTOMERNAME() {
		return CUSTOMERNAME;
	}

	public void setCUSTOMERNAME(String customername) {
		CUSTOMERNAME = customername;
	}

	public String getACTUALSERIALNO() {
		return ACTUALSERIALNO;
	}

	public void setACTUALSERIALNO(String actualserialno) {
		ACTUALSERIALNO = actualserialno;
	}

	public String getBUSINESSTYPE() {
		return BUSINESSTYPE;
	}

	public void setBUSINESSTYPE(String businesstype) {
		BUSINESSTYPE = businesstype;
	}

	public String getCURRENCY() {
		return CURRENCY;
	}

	public void setCURRENCY(String currency) {
		CURRENCY = currency;
	}

	public String getPUTOUTDATE() {
		return PUTOUTDATE;
	}

	public void setPUTOUTDATE(String putoutdate) {
		PUTOUTDATE = putoutdate;
	}

	public String getMATURITYDATE() {
		return MATURITYDATE;
	}

	public void setMATURITYDATE(String maturitydate) {
		MATURITYDATE = maturitydate;
	}

	public double getBUSINESSSUM() {
		return BUSINESSSUM;
	}

	public void setBUSINESSSUM(double businesssum) {
		BUSINESSSUM = businesssum;
	}

	public double getNORMALBALANCE() {
		return NORMALBALANCE;
	}

	/**
	 * NORMALBALANCE, LOANSTATUS and FINISHDATE are the only values UpdateLoanBalanceOff writes.
	 */
	public void setNORMALBALANCE(double normalbalance) {
		NORMALBALANCE = normalbalance;
	}

	public String getORGID() {
		return ORGID;
	}

	public void setORGID(String orgid) {
		ORGID = orgid;
	}

	public String getUPDATEDATE() {
		return UPDATEDATE;
	}

	public void setUPDATEDATE(String updatedate) {
		UPDATEDATE = updatedate;
	}

	public String getUSERID() {
		return USERID;
	}

	public void setUSERID(String userid) {
		USERID = userid;
	}

	public String getCONTRACTSERIALNO() {
		return CONTRACTSERIALNO;
	}

	public void setCONTRACTSERIALNO(String contractserialno) {
		CONTRACTSERIALNO = contractserialno;
	}

	public int getLOANTERM() {
		return LOANTERM;
	}

	/**
	 * LOANTERM is bound with setInt, the only integer column in the insert.
	 */
	public void setLOANTERM(int loanterm) {
		LOANTERM = loanterm;
	}

	public String getLOANTERMFLAG() {
		return LOANTERMFLAG;
	}

	public void setLOANTERMFLAG(String loantermflag) {
		LOANTERMFLAG = loantermflag;
	}

	public String getLOANSTATUS() {
		return LOANSTATUS;
	}

	public void setLOANSTATUS(String loanstatus) {
		LOANSTATUS = loanstatus;
	}

	public String getFINISHDATE() {
		return FINISHDATE;
	}

	public void setFINISHDATE(String finishdate) {
		FINISHDATE = finishdate;
	}

	public String getBUSINESSSUBTYPE() {
		return BUSINESSSUBTYPE;
	}

	public void setBUSINESSSUBTYPE(String businesssubtype) {
		BUSINESSSUBTYPE = businesssubtype;
	}

	public String getCUSTOMERTYPE() {
		return CUSTOMERTYPE;
	}

	public void setCUSTOMERTYPE(String customertype) {
		CUSTOMERTYPE = customertype;
	}

	public String getBUSINESSKIND() {
		return BUSINESSKIND;
	}

	public void setBUSINESSKIND(String businesskind) {
		BUSINESSKIND = businesskind;
	}

	public String getBANKFLAG() {
		return BANKFLAG;
	}

	public void setBANKFLAG(String bankflag) {
		BANKFLAG = bankflag;
	}

}
