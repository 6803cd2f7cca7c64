/*
 * Reads and writes Loan_Cancel rows for a put-out number. setCancalLoan fills the object from the
 * row chosen by SerialNo. To write, a caller first opens a statement with OpenInsertCancalLoan or
 * OpenUpdateCancalLoan. It then sets the fields, calls InsertCancalLoan or UpdateCancalLoan to
 * queue one batched row from the current values, and finishes with executeBatch and close. The
 * Open call must come first, because the queue methods use the statement without a null check,
 * while executeBatch and close skip any statement that was never opened.
 */
package com.velvora.account.entity;

import com.velvora.account.write.LoanObject;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class CancalLoan implements LoanObject{
	
	private String PutOutNo;
	private String OccurDate = "";
	private String OrgID;
	private String UserID;
	private String Currency;
	/**
	 * Amounts default to 0, so an insert or update that runs before an amount is set sends 0 for
	 * it.
	 */
	private double CancelCorp = 0d;
	private double CancelOutInte = 0d;
	/**
	 * setCancalLoan never loads ActualCorp or ActualOutInte; they are only inputs to the update,
	 * set by callers.
	 */
	private double ActualCorp = 0d;
	private double ActualOutInte = 0d;
	private String CancelType = "";
	private String PhaseType = "";
	private String SerialNo = "";
	private String ApplyDate = "";
	private String OperateOrgID = "";
	//成功交易流水号：冲销交易
	private String TransSerialNo = "";


	private String SqlUpdateCancalLoan;
	private String SqlInsectCancalLoan;
	/**
	 * Stays null until the matching Open method runs; executeBatch and close test for that.
	 */
	private PreparedStatement psInsectCancalLoan = null;
	private PreparedStatement psUpdateCancalLoan = null;
	
	public void OpenUpdateCancalLoan(Connection conn) throws Exception{
		// The update is relative, not absolute. It subtracts the cancel amounts from their columns
		// and adds the actual amounts to theirs. For example, a CancelCorp column of 1000 with
		// field CancelCorp 300 becomes 700, and an ActualCorp column of 0 with field ActualCorp
		// 300 becomes 300. It matches every row with that PutOutNo.
		SqlUpdateCancalLoan = "Update Loan_Cancel Set CancelCorp=CancelCorp-?,CancelOutInte=CancelOutInte-?,"+
		            		  "ActualCorp = ActualCorp+?,ActualOutInte=ActualOutInte+?  Where PutOutNo=? ";
	    psUpdateCancalLoan = conn.prepareStatement(SqlUpdateCancalLoan);
	}
	
	/**
	 * Binds the current field values in parameter order and queues them; nothing reaches the
	 * database until executeBatch. Each call queues one more row, so two calls with the same
	 * values apply the amounts twice.
	 */
	public void UpdateCancalLoan() throws Exception{
		psUpdateCancalLoan.setDouble(1,CancelCorp);
		psUpdateCancalLoan.setDouble(2, CancelOutInte);
		psUpdateCancalLoan.setDouble(3, ActualCorp);
		psUpdateCancalLoan.setDouble(4, ActualOutInte);
		psUpdateCancalLoan.setString(5, PutOutNo);
		psUpdateCancalLoan.addBatch();
	}
	
	public void OpenInsertCancalLoan(Connection conn) throws Exception{
		// This insert supplies only these seven columns; SerialNo, CancelType, PhaseType,
		// ApplyDate, OperateOrgID and the actual amounts are not part of it.
		SqlInsectCancalLoan = "Insert Into Loan_Cancel(PutOutNo,Currency,OccurDate,OrgID,UserID,CancelCorp,CancelOutInte)" +
							  "  Values(?,?,?,?,?,?,?) ";
		psInsectCancalLoan = conn.prepareStatement(SqlInsectCancalLoan);
	}
	
	public void InsertCancalLoan() throws Exception{
		psInsectCancalLoan.setString(1, PutOutNo);
		psInsectCancalLoan.setString(2, Currency);
		// OccurDate is bound as text and defaults to an empty string when no caller sets it.
		psInsectCancalLoan.setString(3, OccurDate);
		psInsectCancalLoan.setString(4, OrgID);
		psInsectCancalLoan.setString(5, UserID);
		psInsectCancalLoan.setDouble(6, CancelCorp);
		psInsectCancalLoan.setDouble(7, CancelOutInte);
		psInsectCancalLoan.addBatch();
	}
	
    /**
     * 根据流水号获取实冲对象数据
     * @param serialNo
     * @param conn
     * @throws SQLException 
     */
    public void setCancalLoan(String serialNo,Connection conn) throws SQLException{
    	
    	// Loads the Loan_Cancel row with this SerialNo into this object. If no row matches, every
    	// field keeps its current value. An exception while reading is printed and rethrown as an
    	// SQLException, since the object can be left partly filled.
    	PreparedStatement ps = conn.prepareStatement("Select SerialNo,PutOutNo,CancelCorp,CancelOutInte,  Currency,OrgID,UserID,"+
    												 "OccurDate,CancelType,PhaseType,ApplyDate,OperateOrgID  From Loan_Cancel Where SerialNo = ?");
    	ps.setString(1, serialNo);
    	ResultSet rs = ps.executeQuery();
    	try {
			if(rs.next()){
				setSerialNo(DataConvert.toString(rs.getString("SerialNo")));
				setPutOutNo(DataConvert.toString(rs.getString("PutOutNo")));
				setOrgID(DataConvert.toString(rs.getString("OrgID")));
				setCurrency(DataConvert.toString(rs.getString("Currency")));
				// getDouble returns 0 for a SQL NULL, so a missing amount loads as 0.0.
				setCancelCorp(rs.getDouble("CancelCorp"));
				setCancelOutInte(rs.getDouble("CancelOutInte"));
				setUserID(DataConvert.toString(rs.getString("UserID")));
				setOccurDate(DataConvert.toString(rs.getString("OccurDate")));
				setCancelType(DataConvert.toString(rs.getString("CancelType")));
				setPhaseType(DataConvert.toString(rs.getString("PhaseType")));
				setApplyDate(DataConvert.toString(rs.getString("ApplyDate")));
				setOperateOrgID(DataConvert.toString(rs.getString("OperateOrgID")));
			}
			
			if (rs != null) {
				rs.close();
			}
			if (ps != null) {
				ps.close();
			}
		} catch (Exception e) {
			// Closing the statement also closes its result set under JDBC, so nothing from this
			// query stays open after a failure.
			ps.close();
			e.printStackTrace();
			// A SQLException passes through unchanged; anything else is wrapped so that the
			// method's throws clause holds.
			if (e instanceof SQLException) throw (SQLException) e;
			throw new SQLException(e);
		}
    	
    }
	
	/**
	 * Updates run before inserts, whatever order rows were queued in. With both statements open,
	 * an update queued for a PutOutNo does not see a row inserted for it in the same call.
	 */
	public void executeBatch() throws Exception{
		
		if(psUpdateCancalLoan != null)  psUpdateCancalLoan.executeBatch();
		if(psInsectCancalLoan != null)  psInsectCancalLoan.executeBatch();

	}
	
	/**
	 * Closes only the statements; the connection stays with the caller.
	 */
	public void close() throws Exception{

		if(psInsectCancalLoan != null)  psInsectCancalLoan.close();
		if(psUpdateCancalLoan != null)  psUpdateCancalLoan.close();
	}

	
	public String getPutOutNo() {
		return PutOutNo;
	}
	
	public void setPutOutNo(String putOutNo) {
		PutOutNo = putOutNo;
	}
	public String getOccurDate() {
		return OccurDate;
	}
	public void setOccurDate(String occurDate) {
		OccurDate = occurDate;
	}
	public String getOrgID() {
		return OrgID;
	}
	public void setOrgID(String orgID) {
		OrgID = orgID;
	}
	public String getUserID() {
		return UserID;
	}
	public void setUserID(String userID) {
		UserID = userID;
	}
	public double getCancelCorp() {
		return CancelCorp;
	}
	public void setCancelCorp(double cancelCorp) {
		CancelCorp = cancelCorp;
	}
	public double getCancelOutInte() {
		return CancelOutInte;
	}
	public void setCancelOutInte(double cancelOutInte) {
		CancelOutInte = cancelOutInte;
	}
	public String getCurrency() {
		return Currency;
	}
	public void setCurrency(String currency) {
		Currency = currency;
	}
	public double getActualCorp() {
		return ActualCorp;
	}
	public void setActualCorp(double actualCorp) {
		ActualCorp = actualCorp;
	}
	public double getActualOutInte() {
		return ActualOutInte;
	}
	public void setActualOutInte(double actualOutInte) {
		ActualOutInte = actualOutInte;
	}
	public String getTransSerialNo() {
		return TransSerialNo;
	}
	public void setTransSerialNo(String transSerialNo) {
		TransSerialNo = transSerialNo;
	}
	public String getCancelType() {
		return CancelType;
	}
	public void setCancelType(String cancelType) {
		CancelType = cancelType;
	}
	public String getPhaseType() {
		return PhaseType;
	}
	public void setPhaseType(String phaseType) {
		PhaseType = phaseType;
	}
	public String getSerialNo() {
		return SerialNo;
	}
	public void setSerialNo(String serialNo) {
		SerialNo = serialNo;
	}
	public String getApplyDate() {
		return ApplyDate;
	}
	public void setApplyDate(String applyDate) {
		ApplyDate = applyDate;
	}
	public String getOperateOrgID() {
		return OperateOrgID;
	}
	public void setOperateOrgID(String operateOrgID) {
		OperateOrgID = operateOrgID;
	}
	
}
