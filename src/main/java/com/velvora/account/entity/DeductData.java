/*
 * Carries the amounts of one already-posted entry, keyed by loan number, term, prepayment count
 * and account flag, and separately batches deletions of such rows from Deduct_Data. The delete
 * path needs a fixed call order: OpenDeleteDeductData prepares the statement on a given
 * connection, DeleteDeductData queues one key per call, executeBatch sends the queued deletes, and
 * close releases the statement. The delete methods take their key as arguments and never read the
 * object's own fields, so one instance can delete rows unrelated to the amounts it carries.
 */
package com.velvora.account.entity;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * 已入账数据
 * @ClassName DeductData
 */
public class DeductData {

	/**借据号**/
	private String PutOutNo;
	/**账务期次**/
	private int STerm;
	/**提前还款次数**/
	private int AheadNum = 0;
	/**账务标志**/
	private String AccountFlag;
	/**入账日**/
	private String PayDate;
	/**应计利息**/
	private double PayInte = 0;
	/**已计利息**/
	private double ActualInte = 0;
	/**应计内利息**/
	private double PayInnerInte = 0;
	/**已计内利息**/
	private double ActualInnerInte = 0;
	/**应计欠本金**/
	private double PayOverdueCorp = 0;
	/**应计欠利息**/
	private double PayOutInte = 0;
	/**已计欠本金**/
	private double ActualOverdueCorp = 0;
	/**已计欠利息**/
	private double ActualOutInte = 0;
	/**应计内罚息**/
	private double PayInnerInteFine = 0;
	/**应计欠罚息**/
	private double PayOutInteFine = 0;
	/**已计内罚息**/
	private double ActualInnerInteFine = 0;
	/**已计欠罚息**/
	private double ActualOutInteFine = 0;
	
	
	/**
	 * Set only by OpenDeleteDeductData, which keeps the statement text next to the prepared
	 * statement.
	 */
	private String SqlDeleteDeductData;	
	/**
	 * Stays null until OpenDeleteDeductData runs; the null checks in executeBatch and close rely
	 * on that.
	 */
	private PreparedStatement psDeleteDeductData = null;
	
	/**
	 * 初始化删除deduct_data语句
	 * @param testconnection
	 * @throws Exception 
	 */
	public void OpenDeleteDeductData(Connection testconnection) throws Exception{
		// A row goes only when all four key columns match, so rows of the same loan and term with
		// another prepayment count or account flag survive.
		SqlDeleteDeductData = "Delete From Deduct_Data Where PutOutNo = ? And STerm = ? And AheadNum = ? And AccountFlag=?";
		psDeleteDeductData = testconnection.prepareStatement(SqlDeleteDeductData);
	}
	
	/**
	 * 删除受影响的已入账数据
	 * @param PutOutNo
	 * @param STerm
	 * @param AheadNum
	 * @param AccountFlag
	 * @throws Exception 
	 */
	public void DeleteDeductData(String PutOutNo,int STerm,int AheadNum,String AccountFlag) throws Exception{	
		// Calling this before OpenDeleteDeductData throws a NullPointerException because the
		// statement is still null.
		psDeleteDeductData.setString(1, PutOutNo);
		psDeleteDeductData.setInt   (2, STerm);
		psDeleteDeductData.setInt   (3, AheadNum);
		psDeleteDeductData.setString(4, AccountFlag);
		// Only queues the delete; nothing reaches the database until executeBatch, and when it is
		// committed depends on the connection's own transaction setting.
		psDeleteDeductData.addBatch();
	}
	/**
	 * 执行批量
	 * @throws Exception 
	 */
	public void executeBatch() throws Exception{
		// Before OpenDeleteDeductData this does nothing, so a caller may flush without checking.
		if(psDeleteDeductData != null) {
			psDeleteDeductData.executeBatch();
		}
	}
	
	/**
	 * @throws Exception 
	 */
	public void close() throws Exception{
		// The field is not reset to null here; a later OpenDeleteDeductData simply replaces the
		// closed statement.
		if(psDeleteDeductData != null) {
			psDeleteDeductData.close();
		}
	}	
	
	
	public String getPutOutNo() {
		return PutOutNo;
	}
	public void setPutOutNo(String putOutNo) {
		PutOutNo = putOutNo;
	}
	public int getSTerm() {
		return STerm;
	}
	public void setSTerm(int term) {
		STerm = term;
	}
	public int getAheadNum() {
		return AheadNum;
	}
	public void setAheadNum(int aheadNum) {
		AheadNum = aheadNum;
	}
	public String getPayDate() {
		return PayDate;
	}
	public void setPayDate(String payDate) {
		PayDate = payDate;
	}
	public double getPayInte() {
		return PayInte;
	}
	public void setPayInte(double payInte) {
		PayInte = payInte;
	}
	public double getActualInte() {
		return ActualInte;
	}
	public void setActualInte(double actualInte) {
		ActualInte = actualInte;
	}
	public double getPayInnerInte() {
		return PayInnerInte;
	}
	public void setPayInnerInte(double payInnerInte) {
		PayInnerInte = payInnerInte;
	}
	public double getActualInnerInte() {
		return ActualInnerInte;
	}
	public void setActualInnerInte(double actualInnerInte) {
		ActualInnerInte = actualInnerInte;
	}
	public double getPayOverdueCorp() {
		return PayOverdueCorp;
	}
	public void setPayOverdueCorp(double payOverdueCorp) {
		PayOverdueCorp = payOverdueCorp;
	}
	public double getPayOutInte() {
		return PayOutInte;
	}
	public void setPayOutInte(double payOutInte) {
		PayOutInte = payOutInte;
	}
	public double getActualOverdueCorp() {
		return ActualOverdueCorp;
	}
	public void setActualOverdueCorp(double actualOverdueCorp) {
		ActualOverdueCorp = actualOverdueCorp;
	}
	public double getActualOutInte() {
		return ActualOutInte;
	}
	public void setActualOutInte(double actualOutInte) {
		ActualOutInte = actualOutInte;
	}
	public double getPayInnerInteFine() {
		return PayInnerInteFine;
	}
	public void setPayInnerInteFine(double payInnerInteFine) {
		PayInnerInteFine = payInnerInteFine;
	}
	public double getPayOutInteFine() {
		return PayOutInteFine;
	}
	public void setPayOutInteFine(double payOutInteFine) {
		PayOutInteFine = payOutInteFine;
	}
	public double getActualInnerInteFine() {
		return ActualInnerInteFine;
	}
	public void setActualInnerInteFine(double actualInnerInteFine) {
		ActualInnerInteFine = actualInnerInteFine;
	}
	public double getActualOutInteFine() {
		return ActualOutInteFine;
	}
	public void setActualOutInteFine(double actualOutInteFine) {
		ActualOutInteFine = actualOutInteFine;
	}

	
	public String getAccountFlag() {
		return AccountFlag;
	}

	public void setAccountFlag(String accountflag) {
		AccountFlag = accountflag;
	}
}
