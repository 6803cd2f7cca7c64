/*
 * Holds the values of one CustomerCard_Detail row and queues inserts of them as a JDBC batch on a
 * statement prepared on a Transaction's connection. Calls must go in order: OpenInsertCardDetail
 * once, then for each row the setters followed by InsertCardDetail, then executeBatch and close.
 * One instance serves every row, since each InsertCardDetail binds the current field values and
 * adds them to the batch.
 */
package com.velvora.account.ledger;

import com.velvora.account.exception.LoanException;
import com.velvora.are.sql.Transaction;

import java.sql.PreparedStatement;

public class CustomerCardDetail {
	private String Serialno;
	private String ReportNo;
	private String VariableID;
	private String VariableValue;
	private String TotalSum;
	private String Expression;
	private String ExpressionValue;
	private String CertID;
	private String CertType;
	private String SetNo;
	private String ObjectNo;
	private String SqlInsertCardDetail;
	/**
	 * Null until OpenInsertCardDetail runs; InsertCardDetail before that throws
	 * NullPointerException, while executeBatch and close then do nothing.
	 */
	private PreparedStatement psInsertFR=null;
	//在连接对象上预编译插入语句
	public void OpenInsertCardDetail(Transaction sqlca) throws Exception{
		
		SqlInsertCardDetail= " Insert Into CustomerCard_Detail(Serialno,ReportNo,VariableID,VariableValue,TotalSum,Expression,ExpressionValue,CertID,CertType,SetNo,ObjectNo)  "
							+"VALUES(?,?,?,?,?,?,?,?,?,?,?)";
		psInsertFR=sqlca.conn.prepareStatement(SqlInsertCardDetail);
	}
	public  void InsertCardDetail() throws Exception{
			// Parameters 1 to 11 follow the column order of the insert, all bound with setString.
			psInsertFR.setString(1, Serialno);
			psInsertFR.setString(2, ReportNo);
			psInsertFR.setString(3, VariableID);
			psInsertFR.setString(4, VariableValue);
			psInsertFR.setString(5, TotalSum);
			psInsertFR.setString(6, Expression);
			psInsertFR.setString(7, ExpressionValue);
			psInsertFR.setString(8, CertID);
			psInsertFR.setString(9, CertType);
			psInsertFR.setString(10, SetNo);
			psInsertFR.setString(11, ObjectNo);

			//将sql压入JDBC
			psInsertFR.addBatch();
	}
	public String getReportNo() {
		return ReportNo;
	}
	public void setReportNo(String reportNo) {
		ReportNo = reportNo;
	}
	public String getCertID() {
		return CertID;
	}
	public void setCertID(String certID) {
		CertID = certID;
	}
	public String getCertType() {
		return CertType;
	}
	public void setCertType(String certType) {
		CertType = certType;
	}
	//执行Batch流
	public  void executeBatch() throws Exception, LoanException{
		// Sends all queued rows in one batch.
		if(psInsertFR!=null)psInsertFR.executeBatch();
	}
	//关闭预编译语句
	public  void close() throws Exception, LoanException{
		if(psInsertFR!=null)psInsertFR.close();
	}
	public String getVariableID() {
		return VariableID;
	}
	public void setVariableID(String variableID) {
		VariableID = variableID;
	}
	public String getVariableValue() {
		return VariableValue;
	}
	public void setVariableValue(String variableValue) {
		VariableValue = variableValue;
	}
	public String getTotalSum() {
		return TotalSum;
	}
	public void setTotalSum(String totalSum) {
		TotalSum = totalSum;
	}
	public String getExpression() {
		return Expression;
	}
	public void setExpression(String expression) {
		Expression = expression;
	}
	public String getExpressionValue() {
		return ExpressionValue;
	}
	public void setExpressionValue(String expressionValue) {
		ExpressionValue = expressionValue;
	}
	public String getSerialno() {
		return Serialno;
	}
	public void setSerialno(String serialno) {
		Serialno = serialno;
	}
	public String getSetNo() {
		return SetNo;
	}
	public void setSetNo(String setNo) {
		SetNo = setNo;
	}
	public String getObjectNo() {
		return ObjectNo;
	}
	public void setObjectNo(String objectNo) {
		ObjectNo = objectNo;
	}
}
