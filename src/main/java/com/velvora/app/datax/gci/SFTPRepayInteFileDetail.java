/*
 * Batch writer that puts interest rows into FileInput_TmpInfo for SFTPRepayInteFile.
 * OpenInsertDetail prepares an eleven-parameter insert. Each InsertDetail call copies the current
 * field values into a batch entry and sends the batch every 2000 entries. executeBatch sends the
 * rest and close releases the statement. The fields act as one reusable row buffer, so the setters
 * must run before each InsertDetail call.
 */
package com.velvora.app.datax.gci;

import com.velvora.account.exception.LoanException;

import java.sql.Connection;
import java.sql.PreparedStatement;

public class SFTPRepayInteFileDetail {
	private String PutOutNo; // 借据号
	private String Currency;
	private double Payinte;
	
    private String Businesstype;
    private String PayDate;
    
	private int  Sterm; 

	/**
	 * Kept for its accessors only; InsertDetail binds a literal to the FileType column instead.
	 */
	private String FileType;
	private String SerialNo;
	
	private String intertype;
	private String DeductDate;
	private String SqlSFTPInsertDetail;

	int iCount = 0; // 计数器

	/** 数据库连接中 psInserDetail 预检队列 **/
	private PreparedStatement psSFTPInsertDetail = null;

	/**
	 * 打开psInserDetail连接 预检队列
	 * 
	 * @param conn
	 *            数据库连接
	 * @throws Exception
	 *             异常
	 */
	public void OpenInsertDetail(Connection conn) throws Exception {
		 // InputDate takes DeductDate, and the last two placeholders are SERIALNO and InterType,
		 // matching indexes 10 and 11 in InsertDetail.
		 SqlSFTPInsertDetail =  "Insert Into FileInput_TmpInfo"
				+ "(InputDate,PutOutNo,Currency,Payinte,Businesstype,PayDate,Sterm,FileType,Flag,SERIALNO,InterType) "
				+ " Values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		 psSFTPInsertDetail = conn.prepareStatement(SqlSFTPInsertDetail);

	}

	/**
	 * 利息文件数据插入明细表-固定字段，每满2000条执行一次批量
	 * @throws Exception
	 *             异常
	 */
	public void InsertDetail() throws Exception {
		
		
		// Needs the statement from OpenInsertDetail or from a setter; with none, this call throws
		// NullPointerException.
		psSFTPInsertDetail.setString(1,DeductDate);
		psSFTPInsertDetail.setString(2, PutOutNo);
		psSFTPInsertDetail.setString(3, Currency);
		psSFTPInsertDetail.setDouble(4, Payinte);
		psSFTPInsertDetail.setString(5, Businesstype);
		psSFTPInsertDetail.setString(6, PayDate);
		psSFTPInsertDetail.setInt(7, Sterm);
		
		// The FileType column always gets RepayInte and Flag always gets 0.
		psSFTPInsertDetail.setString(8, "RepayInte");
		
		psSFTPInsertDetail.setString(9, "0");
		psSFTPInsertDetail.setString(10, SerialNo);
		psSFTPInsertDetail.setString(11, intertype);
		
		
		psSFTPInsertDetail.addBatch();

		iCount++;
		// Example: the 2000th entry sends rows 1 to 2000 and the counter restarts, so row 2001
		// opens a new batch.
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
		// This sends whenever a statement exists, even when iCount is 0 after an exact multiple of
		// 2000 rows; iCount is not reset here.
		if (psSFTPInsertDetail != null) {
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
		// Closing does not send pending entries, so executeBatch has to come first.
		if (psSFTPInsertDetail != null)
			psSFTPInsertDetail.close();
	}
	
	
	
	/** sql语句 */
	public String getSqlInsertDetail() {
		return this.SqlSFTPInsertDetail;
	}

	/**
	 * OpenInsertDetail overwrites this text, and a prepared statement keeps its own SQL, so
	 * setting it changes neither of them.
	 */
	public void setSqlInsertDetail(String sqlInsertDetail) {
		this.SqlSFTPInsertDetail = sqlInsertDetail;
	}

	/** 数据库连接中 psInserDetail 预检队列 **/

	public PreparedStatement getPsInsertDetail() {
		return psSFTPInsertDetail;
	}

	/**
	 * Sets the same field as setPsSFTPInsertDetail and does not close the previous statement.
	 */
	public void setPsInsertDetail(PreparedStatement psInsertDetail) {
		this.psSFTPInsertDetail = psInsertDetail;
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

	public double getPayinte() {
		return Payinte;
	}

	public void setPayinte(double payinte) {
		Payinte = payinte;
	}

	
	public String getBusinesstype() {
		return Businesstype;
	}

	public void setBusinesstype(String businesstype) {
		Businesstype = businesstype;
	}

	public String getPayDate() {
		return PayDate;
	}

	public void setPayDate(String payDate) {
		PayDate = payDate;
	}

	public int getSterm() {
		return Sterm;
	}

	public void setSterm(int sterm) {
		Sterm = sterm;
	}

	public int getiCount() {
		return iCount;
	}

	/**
	 * Shifts the next automatic send. Example: setting 1995 makes the batch go out after five more
	 * rows.
	 */
	public void setiCount(int iCount) {
		this.iCount = iCount;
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

	public String getFileType() {
		return FileType;
	}

	public void setFileType(String fileType) {
		FileType = fileType;
	}


	
	public String getSerialNo() {
		return SerialNo;
	}

	public void setSerialNo(String serialNo) {
		SerialNo = serialNo;
	}

	public String getIntertype() {
		return intertype;
	}

	public void setIntertype(String intertype) {
		this.intertype = intertype;
	}

	

}
