/*
 * Collects loan-status rows as batched inserts into FileInput_TmpInfo through one prepared
 * statement. OpenInsertDetail must run first. Then each record's values are set through the
 * setters, and InsertDetail adds them as a batch entry, sending the batch every 2000 entries.
 * executeBatch sends what remains and close releases the statement. The fields act as one reusable
 * row buffer, so each InsertDetail call copies whatever the setters last stored.
 */
package com.velvora.app.datax.gci;

import com.velvora.account.exception.LoanException;

import java.sql.Connection;
import java.sql.PreparedStatement;

public class SFTPInputLoanStatusDetail {
	
	/**
	 * SerialNo and FileType are held only for their accessors; InsertDetail binds neither of them.
	 */
	private String SerialNo;
	private String FileType;
	private String PutOutNo;
	private int STerm;
	private String BeginDate;
	private String PayDate;
	private String Currency;
	private double Executerate;
	private double BusinessSum;
	private double PayOverdueCorp;
	private double PayInte;
	private String Status;
	
	private String SqlSFTPInsertDetail;
	
	/**
	 * Counts entries added since the last sent batch. InsertDetail resets it at 2000, and
	 * executeBatch reads it to decide whether anything is left to send.
	 */
	int iCount = 0; // 计数器
	
	/** 数据库连接中 psInserDetail 预检队列 **/
	private PreparedStatement psSFTPInsertDetail = null;
	/**
	 * Bound as parameter 1, which is the InputDate column, not a column of its own name.
	 */
	private String DeductDate;


	/**
	 * 打开psInserDetail连接 预检队列
	 * 
	 * @param conn
	 *            数据库连接
	 * @throws Exception
	 *             异常
	 */
	public void OpenInsertDetail(Connection conn) throws Exception {
		 // Thirteen placeholders whose order fixes the parameter indexes in InsertDetail.
		 // InsertDetail needs this statement, or one given through a setter; with none it throws
		 // NullPointerException.
		 SqlSFTPInsertDetail =  "Insert Into FileInput_TmpInfo"
				+ "(InputDate,PutOutNo,STerm,BeginDate,PayDate,Currency,Executerate,BusinessSum,PayOverdueCorp,PayInte,Status,FileType,Flag) "
				+ " Values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		 psSFTPInsertDetail = conn.prepareStatement(SqlSFTPInsertDetail);
	}

	/**
	 * 贷款状态文件数据插入明细表-固定字段，每满2000条执行一次批量
	 * @throws Exception
	 *             异常
	 */
	public void InsertDetail() throws Exception {
		psSFTPInsertDetail.setString(1,DeductDate);
		psSFTPInsertDetail.setString(2, PutOutNo);
		psSFTPInsertDetail.setInt(3, STerm);
		psSFTPInsertDetail.setString(4, BeginDate);
		psSFTPInsertDetail.setString(5, PayDate);
		psSFTPInsertDetail.setString(6, Currency);
		psSFTPInsertDetail.setDouble(7, Executerate);
		psSFTPInsertDetail.setDouble(8, BusinessSum);
		psSFTPInsertDetail.setDouble(9, PayOverdueCorp);
		psSFTPInsertDetail.setDouble(10, PayInte);
		psSFTPInsertDetail.setString(11, Status);
		// Every row gets file type LoanBackStatus and flag 0, whatever the FileType field holds.
		psSFTPInsertDetail.setString(12, "LoanBackStatus");
		psSFTPInsertDetail.setString(13, "0");
		
		psSFTPInsertDetail.addBatch();

		iCount++;
		// Example: adding the 2000th row sends rows 1 to 2000 and resets the count, so row 2001
		// starts a new batch.
		if (iCount >= 2000) {
			psSFTPInsertDetail.executeBatch();
			iCount = 0;
		}
	}
	
	/**
	 * 执行预检队列中剩余的批量
	 * 
	 * @throws Exception
	 *             异常
	 * @throws LoanException
	 *             LoanException Error Info
	 */
	public void executeBatch() throws Exception, LoanException {
		// Example: 4500 rows give two automatic sends and leave 500, which are sent here. 4000
		// rows leave a count of 0, so nothing is sent.
		if (iCount > 0) {
			psSFTPInsertDetail.executeBatch();
		}
	}
	
	/**
	 * 关闭连接
	 * 
	 * @throws Exception
	 *             异常
	 * @throws LoanException
	 *             LoanException Error Info
	 */
	public void close() throws Exception, LoanException {
		// Closing does not send pending entries, so executeBatch has to be called before this.
		if (psSFTPInsertDetail != null)
				psSFTPInsertDetail.close();
	}
	
	
	public String getSerialNo() {
		return SerialNo;
	}
	public void setSerialNo(String serialNo) {
		SerialNo = serialNo;
	}
	
	
	/** sql语句 */
	public String getSqlInsertDetail() {
		return this.SqlSFTPInsertDetail;
	}

	/**
	 * Only changes the stored text. OpenInsertDetail overwrites it, and an already prepared
	 * statement keeps its own SQL.
	 */
	public void setSqlInsertDetail(String sqlInsertDetail) {
		this.SqlSFTPInsertDetail = sqlInsertDetail;
	}
	
	/** 数据库连接中 psInserDetail 预检队列 **/
	public PreparedStatement getPsInsertDetail() {
		return psSFTPInsertDetail;
	}

	/**
	 * Sets the same field as setPsSFTPInsertDetail; the previous statement is not closed here.
	 */
	public void setPsInsertDetail(PreparedStatement psInsertDetail) {
		this.psSFTPInsertDetail = psInsertDetail;
	}

	public String getFileType() {
		return FileType;
	}
	public void setFileType(String fileType) {
		FileType = fileType;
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
	public void setSTerm(int sTerm) {
		STerm = sTerm;
	}
	public String getBeginDate() {
		return BeginDate;
	}
	public void setBeginDate(String beginDate) {
		BeginDate = beginDate;
	}
	public String getPayDate() {
		return PayDate;
	}
	public void setPayDate(String payDate) {
		PayDate = payDate;
	}
	public String getCurrency() {
		return Currency;
	}
	public void setCurrency(String currency) {
		Currency = currency;
	}
	public double getExecuterate() {
		return Executerate;
	}
	public void setExecuterate(double execureate) {
		Executerate = execureate;
	}
	public double getBusinessSum() {
		return BusinessSum;
	}
	public void setBusinessSum(double businessSum) {
		BusinessSum = businessSum;
	}
	public double getPayOverdueCorp() {
		return PayOverdueCorp;
	}
	public void setPayOverdueCorp(double payOverdueCorp) {
		PayOverdueCorp = payOverdueCorp;
	}
	public double getPayInte() {
		return PayInte;
	}
	public void setPayInte(double payInte) {
		PayInte = payInte;
	}
	public String getStatus() {
		return Status;
	}
	public void setStatus(String status) {
		Status = status;
	}

	public String getSqlSFTPInsertDetail() {
		return SqlSFTPInsertDetail;
	}

	public void setSqlSFTPInsertDetail(String sqlSFTPInsertDetail) {
		SqlSFTPInsertDetail = sqlSFTPInsertDetail;
	}

	public PreparedStatement getPsSFTPInsertDetail() {
		return psSFTPInsertDetail;
	}

	public void setPsSFTPInsertDetail(PreparedStatement psSFTPInsertDetail) {
		this.psSFTPInsertDetail = psSFTPInsertDetail;
	}

	public String getDeductDate() {
		return DeductDate;
	}

	public void setDeductDate(String deductDate) {
		DeductDate = deductDate;
	}

}
