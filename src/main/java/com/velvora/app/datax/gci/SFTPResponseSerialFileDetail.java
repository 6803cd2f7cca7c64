/*
 * Collects one parsed response row and writes it into FileInput_TmpInfo through a single prepared
 * insert that is reused and batched. Calls must come in this order: OpenInsertDetail once to
 * prepare the statement, then for each row the setters followed by InsertDetail, then executeBatch
 * to send what remains, and close at the end. InsertDetail flushes on its own every 2000 rows, so
 * executeBatch only has the tail left to send. Without OpenInsertDetail the statement field is
 * null, and InsertDetail fails on its first bind.
 */
package com.velvora.app.datax.gci;

import com.velvora.account.exception.LoanException;

import java.sql.Connection;
import java.sql.PreparedStatement;

public class SFTPResponseSerialFileDetail {
	//交易代码
	private String TranType;
	//申请日期
	private String ApplyDate;
	//交易序号
	private String Serialno;
	//交易状态
	private String TranStatus;
	//合同编号
	private String PutOutNo;
	//贷款余额
	private double Balance;
	//贷款期限
	private int LoanTerm;
	//发放日期
	private String PutoutDate;
	//到期日期
	private String MaturityDate;
	//逾期期数
	private int Cterm;
	//月供金额
	private double Monthpay;
	//年利率
	private double Businessrate;
	//文件类型
	private String FileType;
	
	//	用于操作数据库
	private String SqlSFTPInsertDetail;
	//	表变量插入提交间隔
	int	iCount  = 0;
	//	预编创建的PreparedStatement
	private PreparedStatement psSFTPInsertDetail = null;
	//文件日期
	private String DeductDate;

	
	/**
	 * 预编创建的PreparedStatement方法
	 * 入参：
	 * Connection connection：根据信贷配置信息建立的连接，用于预编FileInput_TmpInfo表的插入语句
	 * */
	public void OpenInsertDetail(Connection connection) throws Exception{
		// The fifteen placeholders match the setter indexes in InsertDetail by position, so adding
		// a column means changing both the column list and those indexes.
		this.SqlSFTPInsertDetail = "Insert Into FileInput_TmpInfo(InputDate,TranType,ApplyDate,Serialno,TranStatus,PutOutNo,Balance,LoanTerm,PutoutDate,MaturityDate,Cterm,Monthpay,Businessrate,FileType,Flag)  Values("
				+ "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		// The statement is bound to the given connection and kept until close.
		this.psSFTPInsertDetail= connection.prepareStatement(SqlSFTPInsertDetail);
	}
	
	/*
	 * 写入数据到FileInput_TmpInfo临时表里
	 * */
	public void InsertDetail () throws Exception{
		//文件日期
		psSFTPInsertDetail.setString(1, DeductDate);
		// InputDate takes DeductDate, which is null unless setDeductDate was called.
		psSFTPInsertDetail.setString(2, TranType);
		psSFTPInsertDetail.setString(3, ApplyDate);
		psSFTPInsertDetail.setString(4, Serialno);
		psSFTPInsertDetail.setString(5, TranStatus);
		psSFTPInsertDetail.setString(6, PutOutNo);
		psSFTPInsertDetail.setDouble(7, Balance);
		psSFTPInsertDetail.setInt(8, LoanTerm);
		psSFTPInsertDetail.setString(9, PutoutDate);
		psSFTPInsertDetail.setString(10, MaturityDate);
		psSFTPInsertDetail.setInt(11, Cterm);
		psSFTPInsertDetail.setDouble(12, Monthpay);
		psSFTPInsertDetail.setDouble(13, Businessrate);
		// The FileType column always gets the literal "ResponseSerial"; this method does not read
		// the FileType field.
		psSFTPInsertDetail.setString(14, "ResponseSerial");
		//是否处理成功
		psSFTPInsertDetail.setString(15, "0");

		// Worked count: with 4500 rows, batches go out at rows 2000 and 4000, iCount returns to 0
		// each time, and the last 500 rows wait for executeBatch.
		this.psSFTPInsertDetail.addBatch();
		//执行批量
		this.iCount++;
		if(this.iCount>=2000)
		{
			this.psSFTPInsertDetail.executeBatch();
			this.iCount=0;
		}
	}
	
	//提交批量
	public void executeBatch() throws Exception, LoanException
	{
		// This sends the rows added since the last automatic flush; it does not reset iCount.
		if(this.psSFTPInsertDetail!=null){
			this.psSFTPInsertDetail.executeBatch();
		}
	}
	//关闭预编语句
	public void close() throws Exception, LoanException
	{
		// This closes whichever statement is current, including one installed through
		// setPsInsertDetail or setPsSFTPInsertDetail.
		if(this.psSFTPInsertDetail!=null)
		{
			this.psSFTPInsertDetail.close();
		}	
	}
	
	
	
	public String getSqlInsertDetail() {
		return SqlSFTPInsertDetail;
	}

	/**
	 * Only the stored text changes; the statement already prepared by OpenInsertDetail keeps the
	 * earlier SQL.
	 */
	public void setSqlInsertDetail(String sqlInsertDetail) {
		this.SqlSFTPInsertDetail = sqlInsertDetail;
	}

	public PreparedStatement getPsInsertDetail() {
		return psSFTPInsertDetail;
	}

	/**
	 * This replaces the statement that InsertDetail binds to; setPsSFTPInsertDetail sets the same
	 * field.
	 */
	public void setPsInsertDetail(PreparedStatement psInsertDetail) {
		this.psSFTPInsertDetail = psInsertDetail;
	}
		public String getPutOutNo() {
		return PutOutNo;
	}

	public String getTranType() {
		return TranType;
	}

	public void setTranType(String tranType) {
		this.TranType = tranType;
	}

	public String getApplyDate() {
		return ApplyDate;
	}

	public void setApplyDate(String applyDate) {
		this.ApplyDate = applyDate;
	}

	public String getSerialno() {
		return Serialno;
	}

	public void setSerialno(String serialno) {
		this.Serialno = serialno;
	}

	public String getTranStatus() {
		return TranStatus;
	}

	public void setTranStatus(String tranStatus) {
		this.TranStatus = tranStatus;
	}

	public double getBalance() {
		return Balance;
	}

	public void setBalance(double balance) {
		this.Balance = balance;
	}

	public int getLoanTerm() {
		return LoanTerm;
	}

	public void setLoanTerm(int loanTerm) {
		this.LoanTerm = loanTerm;
	}

	public String getPutoutDate() {
		return PutoutDate;
	}

	public void setPutoutDate(String putoutDate) {
		this.PutoutDate = putoutDate;
	}

	public String getMaturityDate() {
		return MaturityDate;
	}

	public void setMaturityDate(String maturityDate) {
		this.MaturityDate = maturityDate;
	}

	public int getCterm() {
		return Cterm;
	}

	public void setCterm(int cterm) {
		this.Cterm = cterm;
	}

	public double getMonthpay() {
		return Monthpay;
	}

	public void setMonthpay(double monthpay) {
		this.Monthpay = monthpay;
	}

	public double getBusinessrate() {
		return Businessrate;
	}

	public void setBusinessrate(double businessrate) {
		this.Businessrate = businessrate;
	}

	
	/**
	 * iCount holds the rows added since the last automatic flush, so setting it shifts when the
	 * next 2000-row flush happens.
	 */
	public int getiCount() {
		return iCount;
	}

	public void setiCount(int iCount) {
		this.iCount = iCount;
	}
	
	public void setPutOutNo(String putOutNo) {
		PutOutNo = putOutNo;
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
}
