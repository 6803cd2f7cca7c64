/*
 * Holds the field values of one bill-file row together with a prepared insert into
 * FileInput_TmpInfo, and is reused as a batch writer. The call order is fixed: OpenInsertDetail
 * prepares the statement; then, for each row, the setters fill the fields and InsertDetail binds
 * them and queues the insert; executeBatch sends what remains; close releases the statement.
 * InsertDetail also sends the batch on its own after every 2000 queued rows. Field values persist
 * between InsertDetail calls, so a field not set for a row keeps the previous row's value.
 */
package com.velvora.app.datax.gci;

import com.velvora.account.exception.LoanException;

import java.sql.Connection;
import java.sql.PreparedStatement;

public class SFTPBillFileDetail {
	
	// 本表中的基础字段
	private String PutOutNo; // 借据号
	/**
	 * The private String fields start as null, so a row inserted before their setters run binds
	 * null in those columns.
	 */
	private String SerialNo;// 批号	
	private String Currency;
	private double PutoutBusinesssum;
	private double BillBusinesssum;
	private double Executerate;
	private double OverDuerate;
	private String Returntype;
	private String IfBlockInte;
	private String PutOutDate;	
	private String MaturityDate;
	private String Putoutstatus;
	private String Putoutcardid;
	private String Deductaccno;
	private double Paycurrentcorp;
	private int Cterm;
	private int Scterm;
	private String CloseDate;
	private String FileType;
	//逾期借据字段
	String OverDueDate = ""; // 逾期起始日
	double OverDueCarp = 0.0; // 逾期本金
	double OverDueInter = 0.0; // 逾期利息
	double OverDueInnerInteFine = 0.0; // 内部罚息
	double OverDueOutInteFine = 0.0; // 外部罚息

	private String DeductDate;
	
	// 插入本表信息	
	private String SqlSFTPInsertDetail;
	/**
	 * Number of inserts queued since the last flush; InsertDetail resets it to 0 after each
	 * 2000-row executeBatch.
	 */
	int iCount = 0;
	private PreparedStatement psSFTPInsertDetail = null;

	public void OpenInsertDetail(Connection conn) throws Exception {
			
		// The 26 placeholders match the 26 listed columns. InputDate takes DeductDate, FileType
		// and Flag take constants in InsertDetail, and the remaining columns take this object's
		// fields.
		this.SqlSFTPInsertDetail = "Insert Into FileInput_TmpInfo"
				+ "(InputDate,PutOutNo,SerialNo,Currency,PutoutBusinesssum,BillBusinesssum,Executerate,OverDuerate,Returntype,IfBlockInte,PutOutDate,MaturityDate,"
				+ "Putoutstatus,Putoutcardid,Deductaccno,Paycurrentcorp,Cterm,Scterm,CloseDate,FileType,Flag,"
				+ "OverDueDate,OverDueCarp,OverDueInter,OverDueInnerInteFine,"
				+ "OverDueOutInteFine)"
				+ "  Values(" + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,"
				+ " ?, ?, ?, ?, ?, ?, ?, ?, ?," + " ?, ?, ?, ?"
				+ ")";
		
		// The statement is prepared once from the SQL text current at this point, so changing the
		// SQL through a setter later has no effect unless this method runs again. Calling
		// InsertDetail before this method uses a null statement and throws NullPointerException.
		psSFTPInsertDetail = conn.prepareStatement(SqlSFTPInsertDetail);
	}
	
	public void InsertDetail()throws Exception {
		
		psSFTPInsertDetail.setString(1, DeductDate);
		psSFTPInsertDetail.setString(2, SerialNo);
		psSFTPInsertDetail.setString(3, PutOutNo);		
		psSFTPInsertDetail.setString(4, Currency);
		psSFTPInsertDetail.setDouble(5, PutoutBusinesssum);
		psSFTPInsertDetail.setDouble(6, BillBusinesssum);
		psSFTPInsertDetail.setDouble(7, Executerate);
		psSFTPInsertDetail.setDouble(8, OverDuerate);
		psSFTPInsertDetail.setString(9, Returntype);
		psSFTPInsertDetail.setString(10, IfBlockInte);		
		psSFTPInsertDetail.setString(11, PutOutDate);
		psSFTPInsertDetail.setString(12, MaturityDate);
		psSFTPInsertDetail.setString(13, Putoutstatus);
		psSFTPInsertDetail.setString(14, Putoutcardid);
		psSFTPInsertDetail.setString(15, Deductaccno);		
		psSFTPInsertDetail.setDouble(16, Paycurrentcorp);
		psSFTPInsertDetail.setInt(17, Cterm);
		psSFTPInsertDetail.setInt(18, Scterm);
		psSFTPInsertDetail.setString(19, CloseDate);
		// The FileType column always receives BillFile, whatever setFileType stored.
		psSFTPInsertDetail.setString(20, "BillFile");
		
		// Every row inserted through this method gets Flag 0.
		psSFTPInsertDetail.setString(21, "0");

		// 逾期借据
		psSFTPInsertDetail.setString(22, OverDueDate);
		psSFTPInsertDetail.setDouble(23, OverDueCarp);
		psSFTPInsertDetail.setDouble(24, OverDueInter);
		psSFTPInsertDetail.setDouble(25, OverDueInnerInteFine);
		psSFTPInsertDetail.setDouble(26, OverDueOutInteFine);

		// addBatch only queues the row. For example, the 2000th call flushes rows 1 to 2000 and
		// sets iCount back to 0, so call 2001 starts a new chunk.
		psSFTPInsertDetail.addBatch();
		iCount++;
		if (iCount >= 2000) {
			psSFTPInsertDetail.executeBatch();
			iCount = 0;
		}		
	}
	
	/**
	 * Sends the inserts queued since the last 2000-row flush. iCount is not reset here: after 500
	 * rows it stays 500, so the next automatic flush comes after 1500 more InsertDetail calls.
	 */
	public void executeBatch() throws Exception, LoanException {
		// Within this class iCount is only incremented or reset to 0, so this test also passes
		// when nothing is queued; only a negative value set through setiCount skips the call.
		if (iCount >= 0) {
			psSFTPInsertDetail.executeBatch();
		}
	}

	/**
	 * Closing does not send queued inserts; callers must run executeBatch first or the rows queued
	 * since the last flush are never executed.
	 */
	public void close() throws Exception, LoanException {
		if (psSFTPInsertDetail != null)
			psSFTPInsertDetail.close();
	}

	public String getSerialNo() {
		return SerialNo;
	}

	public void setSerialNo(String serialNo) {
		SerialNo = serialNo;
	}

	/**
	 * getSqlInsertDetail and getSqlSFTPInsertDetail, and their setters, read and write the same
	 * field; the two statement accessor pairs likewise share one field.
	 */
	public String getSqlInsertDetail() {
		return SqlSFTPInsertDetail;
	}

	public void setSqlInsertDetail(String sqlInsertDetail) {
		SqlSFTPInsertDetail = sqlInsertDetail;
	}

	public PreparedStatement getPsInsertDetail() {
		return psSFTPInsertDetail;
	}

	/**
	 * Replacing the statement redirects later InsertDetail, executeBatch and close calls to the
	 * new one; the previous statement is not closed here.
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

	public double getPutoutBusinesssum() {
		return PutoutBusinesssum;
	}

	public void setPutoutBusinesssum(double putoutBusinesssum) {
		PutoutBusinesssum = putoutBusinesssum;
	}

	public double getBillBusinesssum() {
		return BillBusinesssum;
	}

	public void setBillBusinesssum(double billBusinesssum) {
		BillBusinesssum = billBusinesssum;
	}

	public double getExecuterate() {
		return Executerate;
	}

	public void setExecuterate(double executerate) {
		Executerate = executerate;
	}

	public double getOverDuerate() {
		return OverDuerate;
	}

	public void setOverDuerate(double overDuerate) {
		OverDuerate = overDuerate;
	}

	public String getReturntype() {
		return Returntype;
	}

	public void setReturntype(String returntype) {
		Returntype = returntype;
	}

	public String getIfBlockInte() {
		return IfBlockInte;
	}

	public void setIfBlockInte(String ifBlockInte) {
		IfBlockInte = ifBlockInte;
	}

	public String getPutOutDate() {
		return PutOutDate;
	}

	public void setPutOutDate(String putOutDate) {
		PutOutDate = putOutDate;
	}

	public String getMaturityDate() {
		return MaturityDate;
	}

	public void setMaturityDate(String maturityDate) {
		MaturityDate = maturityDate;
	}

	public String getPutoutstatus() {
		return Putoutstatus;
	}

	public void setPutoutstatus(String putoutstatus) {
		Putoutstatus = putoutstatus;
	}

	public String getPutoutcardid() {
		return Putoutcardid;
	}

	public void setPutoutcardid(String putoutcardid) {
		Putoutcardid = putoutcardid;
	}

	public String getDeductaccno() {
		return Deductaccno;
	}

	public void setDeductaccno(String deductaccno) {
		Deductaccno = deductaccno;
	}

	public double getPaycurrentcorp() {
		return Paycurrentcorp;
	}

	public void setPaycurrentcorp(double paycurrentcorp) {
		Paycurrentcorp = paycurrentcorp;
	}

	public int getCterm() {
		return Cterm;
	}

	public void setCterm(int cterm) {
		Cterm = cterm;
	}

	public int getScterm() {
		return Scterm;
	}

	public void setScterm(int scterm) {
		Scterm = scterm;
	}

	public String getCloseDate() {
		return CloseDate;
	}

	public void setCloseDate(String closeDate) {
		CloseDate = closeDate;
	}

	public int getiCount() {
		return iCount;
	}

	/**
	 * Setting the counter moves the next automatic flush; for example, setting 1990 makes the
	 * flush happen after 10 more rows.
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

	public String getOverDueDate() {
		return OverDueDate;
	}

	public void setOverDueDate(String overDueDate) {
		OverDueDate = overDueDate;
	}

	public double getOverDueCarp() {
		return OverDueCarp;
	}

	public void setOverDueCarp(double overDueCarp) {
		OverDueCarp = overDueCarp;
	}

	public double getOverDueInter() {
		return OverDueInter;
	}

	public void setOverDueInter(double overDueInter) {
		OverDueInter = overDueInter;
	}

	public double getOverDueInnerInteFine() {
		return OverDueInnerInteFine;
	}

	public void setOverDueInnerInteFine(double overDueInnerInteFine) {
		OverDueInnerInteFine = overDueInnerInteFine;
	}

	public double getOverDueOutInteFine() {
		return OverDueOutInteFine;
	}

	public void setOverDueOutInteFine(double overDueOutInteFine) {
		OverDueOutInteFine = overDueOutInteFine;
	}
	
}
