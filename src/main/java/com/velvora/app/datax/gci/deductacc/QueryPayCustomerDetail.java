/*
 * Holds the nine column values of one CustomerPay_Message row, plus a single prepared insert that
 * queues rows as a batch. Calls go in order: OpenInsertDetail prepares the statement on the
 * caller's connection. Then, for each row, the setters fill the fields and InsertDetail adds them
 * to the batch. Finally executeBatch sends the queue and close releases the statement. The class
 * never commits; that is left to whoever owns the connection.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.account.exception.LoanException;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * CustomerPay_Message 批量插入
 */
public class QueryPayCustomerDetail {
	
	private String SerialNo;//序列号
	private String Sendmessages;
	private String CustomerName;
	private String SendTime;
	private String MobiletelePhone;
	private String PlanSendDate;
	private String SendFlag;
	private String Flag;
	private String PayDate;
	
	private String SqlInsertDetail;
	private PreparedStatement psInsertDetail=null;

	/**
	 * Must run before InsertDetail, whose first bind would otherwise fail on a null statement.
	 */
	public void OpenInsertDetail(Connection conn) throws Exception {

		SqlInsertDetail =
			" Insert Into CustomerPay_Message(SerialNo,Sendmessages," +
			"CustomerName,SendTime,MobiletelePhone,PlanSendDate,SendFlag,Flag,PayDate)" +
			"  VALUES(?,?,?,?,?,?,?,?,?)";
		
		psInsertDetail = conn.prepareStatement(SqlInsertDetail);
	}

	/**
	 * Binds whatever the fields hold at this moment, so values from the previous row carry over
	 * unless each setter is called again. A field never set binds as null.
	 */
	public void InsertDetail() throws Exception {
		
		psInsertDetail.setString(1, SerialNo);
		psInsertDetail.setString(2, Sendmessages);
		psInsertDetail.setString(3, CustomerName);
		psInsertDetail.setString(4, SendTime);
		psInsertDetail.setString(5, MobiletelePhone);
		psInsertDetail.setString(6, PlanSendDate);
		psInsertDetail.setString(7, SendFlag);
		psInsertDetail.setString(8,Flag);
		psInsertDetail.setString(9, PayDate);
        psInsertDetail.addBatch();
	}

	/**
	 * Does nothing if OpenInsertDetail was never called; the queued rows are sent but not
	 * committed.
	 */
	public void executeBatch() throws Exception, LoanException {
		
		if (psInsertDetail != null) {
			psInsertDetail.executeBatch();
		}

	}

	/**
	 * Also does nothing when no statement was opened, so it can be called even after
	 * OpenInsertDetail failed.
	 */
	public void close() throws Exception, LoanException {
		if (psInsertDetail != null) {
			psInsertDetail.close();
		}


	}
	
	

	public String getSerialNo() {
		return this.SerialNo;
	}

	public void setSerialNo(String SerialNo) {
		this.SerialNo = SerialNo;
	}
	
	
	public String getSendmessages() {
		return this.Sendmessages;
	}

	public void setSendmessages(String Sendmessages) {
		this.Sendmessages = Sendmessages;
	}
	
	public String getCustomerName() {
		return this.CustomerName;
	}

	public void setCustomerName(String CustomerName) {
		this.CustomerName = CustomerName;
	}
	public String getSendTime() {
		return this.SendTime;
	}
	
	
	public void setSendTime(String SendTime) {
		this.SendTime = SendTime;
	}
	public String getMobiletelePhone() {
		return this.MobiletelePhone;
	}
	public void setMobiletelePhone(String MobiletelePhone) {
		this.MobiletelePhone = MobiletelePhone;
	}
	
	public String getPlanSendDate() {
		return this.PlanSendDate;
	}
	public void setPlanSendDate(String PlanSendDate) {
		this.PlanSendDate = PlanSendDate;
	}
	
	
	
	public String getSendFlag() {
		return this.SendFlag;
	}
	public void setSendFlag(String SendFlag) {
		this.SendFlag = SendFlag;
	}
	
	public String getSqlInsertDetail() {
		return this.SqlInsertDetail;
	}
	public void setSqlInsertDetail(String SqlInsertDetail) {
		this.SqlInsertDetail = SqlInsertDetail;
	}
	
	public PreparedStatement getPsInsertDetail() {
		return this.psInsertDetail;
	}
	public void setPsInsertDetail(PreparedStatement psInsertDetail) {
		this.psInsertDetail = psInsertDetail;
	}
	
	public String getFlag() {
		return Flag;
	}
	public void setFlag(String flag) {
		Flag = flag;
	}
	
	public String getPayDate() {
		return this.PayDate;
	}
	public void setPayDate(String PayDate) {
		this.PayDate = PayDate;
	}
}
