/*
 * Represents one row of Fare_Detail, the fee actually posted for a loan on a pay date in one
 * currency. createFareDetail loads such a row; the update path adds collected money through a
 * batched statement prepared by OpenUpdateFareDetail, queued by UpdateFareDetail from the current
 * fields, flushed by executeBatch and released by close, with clear resetting the main fields
 * between rows.
 */
package com.velvora.account.entity;

import com.velvora.account.write.LoanObject;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 
 * @ClassName FareDetail
 * @description 费用实际入账记录
 */
public class FareDetail implements LoanObject{

	/**客体******/
	private String   PutOutNo = "";
	/**入账日******/
	private String     PayDate = "";
	/**应收费用******/
	private double     PayMoney = 0;
	/**已收费用******/
	private double     ActualMoney = 0;
	/**是否扣完**/
	private String     OffFlag = "";
	/**入账日期**/
	private String     AccDate = "";
	/**币种**/
	private String     Currency = "";
	/**关联流水号**/
	private String   TransSerialNo = "";
	/**扣款账号**/
	private String   Deductaccno="";
	
	/**是否发生银行扣款**/
	private String Bankflag = "";
	
	private String     SqlUpdateFareDetail;
	/**
	 * Null until OpenUpdateFareDetail runs; executeBatch and close check for that,
	 * UpdateFareDetail does not.
	 */
	private PreparedStatement psUpdateFareDetail = null;

	/**
	 * 构建单个FareDetail
	 * @param putOutNo
	 * @param payDate
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	public static FareDetail createFareDetail(String putOutNo,String payDate,Connection conn) throws Exception
	{
		// Stays null and is returned as such when no row matches.
		FareDetail fareDetail=null;
		String sql=" select * from Fare_Detail where PutOutNo = ? and PayDate = ? ";
		ResultSet rs=null;
		PreparedStatement ps=conn.prepareStatement(sql);
		ps.setString(1, putOutNo);
		ps.setString(2, payDate);
		rs=ps.executeQuery();
        if(rs.next()){
        	fareDetail=new FareDetail();	
        	// Loan number and pay date come from the arguments rather than the result set; only
        	// the first matching row is read, and TransSerialNo, Deductaccno and Bankflag are not
        	// loaded.
        	fareDetail.setPutOutNo(putOutNo);	
        	fareDetail.setPayDate(payDate);
        	fareDetail.setPayMoney(rs.getDouble("PayMoney"));
        	fareDetail.setActualMoney(rs.getDouble("ActualMoney"));
        	fareDetail.setOffFlag(DataConvert.toString(rs.getString("OffFlag")));
        	fareDetail.setAccDate(DataConvert.toString(rs.getString("AccDate")));
        	fareDetail.setCurrency(DataConvert.toString(rs.getString("Currency")));		
        }
		rs.close();
		ps.close();
		return fareDetail;
	}
	
	public String getPutOutNo() {
		return PutOutNo;
	}
	public void setPutOutNo(String putOutNo) {
		PutOutNo = putOutNo;
	}
	public String getPayDate() {
		return PayDate;
	}
	public void setPayDate(String payDate) {
		PayDate = payDate;
	}
	public double getPayMoney() {
		return PayMoney;
	}
	public void setPayMoney(double payMoney) {
		PayMoney = payMoney;
	}
	public double getActualMoney() {
		return ActualMoney;
	}
	public void setActualMoney(double actualMoney) {
		ActualMoney = actualMoney;
	}
	public String getOffFlag() {
		return OffFlag;
	}
	public void setOffFlag(String offFlag) {
		OffFlag = offFlag;
	}
	public String getAccDate() {
		return AccDate;
	}
	public void setAccDate(String accDate) {
		AccDate = accDate;
	}
	public String getCurrency() {
		return Currency;
	}
	public void setCurrency(String currency) {
		Currency = currency;
	}	
	public String getTransSerialNo() {
		return TransSerialNo;
	}
	public void setTransSerialNo(String transSerialNo) {
		TransSerialNo = transSerialNo;
	}
	
	/**
	 * 初始化更新fare_detail语句，累计实际扣款金额，是否扣完，入账日
	 * @param conn
	 * @throws Exception
	 */
	public void OpenUpdateFareDetail(Connection conn) throws Exception{
		// Actualmoney is added to rather than replaced: a stored 30.00 plus a bound 20.00 gives
		// 50.00, so the field must hold only the amount collected in this pass, while Offflag and
		// AccDate are overwritten.
		SqlUpdateFareDetail = "Update Fare_Detail Set Actualmoney=Actualmoney+?,Offflag=?,AccDate =?   Where PutOutNo=? And payDate=? and Currency=?";
		psUpdateFareDetail = conn.prepareStatement(SqlUpdateFareDetail);
	}
	
	/**
	 * 更新fare_detail已扣金额，是否扣完，入账日	
	 * @throws Exception 
	 */
	public void UpdateFareDetail() throws Exception{		
		
		// Must be the increment for this pass; binding a running total would count earlier
		// collections twice.
		psUpdateFareDetail.setDouble(1, ActualMoney);
		psUpdateFareDetail.setString(2, OffFlag);
		psUpdateFareDetail.setString(3, AccDate);
		psUpdateFareDetail.setString(4, PutOutNo);
		psUpdateFareDetail.setString(5, PayDate);
		psUpdateFareDetail.setString(6, Currency);
		// Queues the update for executeBatch; nothing is sent before then.
		psUpdateFareDetail.addBatch();
	}	
	/**
	 * 执行批量
	 * @throws Exception 
	 */
	public void executeBatch() throws Exception{
		
		if(psUpdateFareDetail != null) {
			psUpdateFareDetail.executeBatch();
		}
	}
	
	
	/**
	 * 清除对象
	 */
	public void clear() {
		// OffFlag, TransSerialNo, Deductaccno, Bankflag and the prepared statement keep their
		// values.
		PutOutNo = "";
		Currency = "";
		PayDate = "";
		AccDate = "";
		PayMoney = 0;
		ActualMoney = 0;
	}
	/**
	 * @throws Exception 
	 */
	public void close() throws Exception{
		
		// A failing close is printed and swallowed; nulling the field makes repeat calls do
		// nothing and means another OpenUpdateFareDetail is needed before further updates.
		if(psUpdateFareDetail != null) {
			try {
				psUpdateFareDetail.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			psUpdateFareDetail = null;
		}
	}

	public String getDeductaccno() {
		return Deductaccno;
	}

	public void setDeductaccno(String deductaccno) {
		Deductaccno = deductaccno;
	}

	public String getBankflag() {
		return Bankflag;
	}

	/**
	 * Bankflag is neither loaded nor written by any SQL in this class.
	 */
	public void setBankflag(String bankflag) {
		Bankflag = bankflag;
	}

	
}
