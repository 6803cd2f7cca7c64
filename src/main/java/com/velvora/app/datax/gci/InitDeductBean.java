/*
 * Loads, for one loan serial number, the customer and account fields and the amount to deduct, all
 * inside the constructor using the caller's connection. It sums the unpaid amounts due on or
 * before DeductDate from loanback_status, then checks SERVICEMESS_INFO to decide whether the
 * deduction is detail-processed. A detail-processed loan pays only principal and interest; any
 * other loan pays the full total. Any exception is printed and swallowed, so fields not yet set
 * keep their defaults, and every opened statement is closed before the constructor returns.
 */
package com.velvora.app.datax.gci;

import com.velvora.Log.logger;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 初始化扣款信息
 *
 */
public class InitDeductBean {

	private String CustomerName;		//客户名称
	private String BankNo;				//开户行号
	private String BankName;			//客户开户行
	private String Province;			//客户所属省份
	private String AccountNo;				//客户账号
	private String CertID;				//证件号码
	/**
	 * Set to CorpInter when IsMX is "1", otherwise to AllSum.
	 */
	private double PaySum;				//主动支付金额
	/**
	 * "1" or "0" after a full run; stays null if the constructor fails before that decision.
	 */
	private String IsMX;				//是否明细处理标志
	/**
	 * Holds the OutInte sum, which is the unpaid inner and outer fine amounts.
	 */
	private double MXSum;				//明细处理涉及账户合计金额
	/**
	 * Holds CopyInte: unpaid overdue principal, the three interest columns and PayAmount1.
	 */
	private double CorpInter;			//应还本息

	/**
	 * Equals CorpInter plus MXSum, because AllInte adds the same differences.
	 */
	private double AllSum;				//应还款总额

	private PreparedStatement psQuery = null;
	private ResultSet rs = null;
	
	//应还本息
	private PreparedStatement psPayQuery = null;
	private ResultSet rsPay = null;
	
	//明细处理状态
	private PreparedStatement psMXQuery = null;
	private ResultSet rsMX = null;
	
	//是否存在服务信息
	private PreparedStatement psISQuery = null;
	private ResultSet rsIS = null;
	
	public InitDeductBean(Connection con,String SerialNo,String LastDate,String DeductDate){	
		try{	
			StringBuffer sSql = new StringBuffer()
								.append("select BP.CustomerName,")					//客户姓名
								.append("BP.BankCode as BankNo,")					//开户行号
								.append("(select BankName from Bank_Info where BankNo = BP.AccountRepayBankID) as BankName,")			//客户开户行
								.append("getItemName('AreaCode',BP.City) as Provinc,")		//省份
								.append("getcertid(BP.customerid) as CertID,")		//CertID
								.append("BP.DeductAccNO as AccountNo ")			//扣款人账号
								.append("from business_putout BP ")
								.append("where BP.serialno = ?");	//取客户信息
			psQuery = con.prepareStatement(sSql.toString());
			psQuery.setString(1, SerialNo);
			rs = psQuery.executeQuery();
				
			// Only the first row is read; with no row the customer fields stay null, and the
			// amount queries still run.
			if(rs.next()){
			CustomerName=rs.getString("CustomerName");			//客户姓名
			BankNo=rs.getString("BankNo");						//开户行号
			BankName=rs.getString("BankName");					//客户开户行
			// Read back by the alias Provinc given in the SQL, so the two spellings must stay the
			// same.
			Province=rs.getString("Provinc");					//省名
			CertID=rs.getString("CertID");						//证件号码
			AccountNo=rs.getString("AccountNo");					//客户账号
		}
		
		// Each term is the amount due minus the amount actually paid, counting only rows with
		// PayOffFlag '0' and PayDate not later than DeductDate; for example, CopyInte 1000 and
		// OutInte 50 give AllInte 1050.
		sSql = new StringBuffer()
			   .append(" select sum((LS.PayOverDueCorp - LS.ActualOverDueCorp)")
			   .append("+(LS.PayInte - LS.ActualInte)")						
			   .append("+(LS.PayInnerInte - LS.ActualInnerInte)")			
			   .append("+(LS.PayOutInte - LS.ActualOutInte)")				
			   .append("+ (LS.PayAmount1 - LS.ActualPayamount1)) as CopyInte,")			
			   .append(" sum((LS.PayInnerInteFine - LS.ActualInnerIntefine)")	
			   .append(" + (LS.PayOutIntefine - LS.ActualOutIntefine)) as OutInte,")		//罚息复利
			   .append(" sum((LS.PayOverDueCorp - LS.ActualOverDueCorp)")
			   .append("+(LS.PayInte - LS.ActualInte)")						
			   .append("+(LS.PayInnerInte - LS.ActualInnerInte)")			
			   .append("+(LS.PayOutInte - LS.ActualOutInte)")
			   .append("+ (LS.PayAmount1 - LS.ActualPayamount1)")						
			   .append(" + (LS.PayInnerInteFine - LS.ActualInnerIntefine)")	
			   .append(" + (LS.PayOutIntefine - LS.ActualOutIntefine)) as AllInte")			//合计应还款金额
			   .append(" from loanback_status LS")
			   .append(" where PayOffFlag = '0'")							//未还款
			   .append(" and PayDate <= ?")					//应还款日期小于等于扣款日
			   .append(" and PutOutNo = ?");					//借据号								
		psPayQuery = con.prepareStatement(sSql.toString());
		psPayQuery.setString(1, DeductDate);
		psPayQuery.setString(2, SerialNo);
		rsPay = psPayQuery.executeQuery();
		
		// An aggregate without GROUP BY returns one row even when no loan rows match, and its sums
		// are then NULL.
		if(rsPay.next()){
			CorpInter=DataConvert.toDouble(rsPay.getString("CopyInte"));	//本息
			MXSum=DataConvert.toDouble(rsPay.getString("OutInte"));			//罚息复利
			AllSum=DataConvert.toDouble(rsPay.getString("AllInte"));		//应还款总额
			logger.info("\u8ba1\u7b97\u6263\u6b3e\u672c\u606f\uff1a"+CorpInter);
			logger.info("\u8ba1\u7b97\u6263\u6b3e\u7f5a\u606f\u590d\u5229\uff1a"+MXSum);
			logger.info("\u8ba1\u7b97\u6263\u6b3e\u5168\u989d\uff1a"+AllSum);
			// The same sums are read again with getDouble and logged beside the converted values.
			logger.info("\u8ba1\u7b97\u6263\u6b3e\u672c\u606fgetDouble\uff1a"+rsPay.getDouble("CopyInte"));	//本息
			logger.info("\u8ba1\u7b97\u6263\u6b3e\u7f5a\u606f\u590d\u5229getDouble\uff1a"+rsPay.getDouble("OutInte"));			//罚息复利
			logger.info("\u8ba1\u7b97\u6263\u6b3e\u5168\u989dgetDouble\uff1a"+rsPay.getDouble("AllInte"));	
		}  
		
		sSql = new StringBuffer()
				.append("  select 1 from SERVICEMESS_INFO where DuebilNo = ?");					
		psISQuery = con.prepareStatement(sSql.toString());
		psISQuery.setString(1, SerialNo);
		rsIS = psISQuery.executeQuery();
		
		// The detail query runs only when the loan has at least one SERVICEMESS_INFO row; without
		// one, the loan is treated as not detail-processed.
		if(rsIS.next()){
			 sSql = new StringBuffer()
					.append("  select 1 from SERVICEMESS_INFO where DuebilNo = ? and InputDate in(?,?)")	
					.append(" and ret_Code in(select ItemNo from code_library where codeno = 'Deduct_MX')");				
			// A loan counts as detail-processed when one of its rows has InputDate equal to
			// DeductDate or LastDate and a ret_Code listed under Deduct_MX in code_library.
			psMXQuery = con.prepareStatement(sSql.toString());
			psMXQuery.setString(1, SerialNo);
			psMXQuery.setString(2, DeductDate);
			psMXQuery.setString(3, LastDate);
			rsMX = psMXQuery.executeQuery();
			
			if(rsMX.next()){
				IsMX="1";		//明细处理扣款
				// With the example sums, PaySum is 1000 here and 1050 in the other two branches.
				PaySum = CorpInter;			//明细处理则取本息扣款
			}else{
				IsMX="0";		//非明细处理扣款
				PaySum = AllSum;			//非明细处理取全额扣款
			}
		}else{
			IsMX="0";			//非明细处理扣款
			PaySum = AllSum;				//非明细处理取全额扣款
		}
		
		logger.info("\u8ba1\u7b97\u6263\u6b3e\u5168\u989dPaySum\uff1a"+PaySum);

			
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// Runs on success and on failure, so the getters below only read fields and never
			// touch the database.
			this.close();
		}
	}
	
	public void close(){
		try{
				// Each handle is closed only if its query was reached; psMXQuery and rsMX stay
				// null when the loan has no SERVICEMESS_INFO row.
				if(psQuery != null) psQuery.close();
				if(rs != null) rs.close();		
				if(psPayQuery != null) psPayQuery.close();
				if(rsPay != null) rsPay.close();			
				if(rsPay != null) rsPay.close();
				if(psMXQuery != null) psMXQuery.close();
				if(rsMX != null) rsMX.close();		
				if(psISQuery != null) psISQuery.close();
				if(rsIS != null) rsIS.close();
	
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * @return the customerName
	 */
	public String getCustomerName() {
		return CustomerName;
	}
	/**
	 * @param customerName the customerName to set
	 */
	public void setCustomerName(String customerName) {
		CustomerName = customerName;
	}
	/**
	 * @return the bankNo
	 */
	public String getBankNo() {
		return BankNo;
	}
	/**
	 * @param bankNo the bankNo to set
	 */
	public void setBankNo(String bankNo) {
		BankNo = bankNo;
	}
	/**
	 * @return the bankName
	 */
	public String getBankName() {
		return BankName;
	}
	/**
	 * @param bankName the bankName to set
	 */
	public void setBankName(String bankName) {
		BankName = bankName;
	}
	/**
	 * @return the province
	 */
	public String getProvince() {
		return Province;
	}
	/**
	 * @param province the province to set
	 */
	public void setProvince(String province) {
		Province = province;
	}
	/**
	 * @return the accountNo
	 */
	public String getAccountNo() {
		return AccountNo;
	}
	/**
	 * @param accountNo the accountNo to set
	 */
	public void setAccountNo(String accountNo) {
		AccountNo = accountNo;
	}
	/**
	 * @return the certID
	 */
	public String getCertID() {
		return CertID;
	}
	/**
	 * @param certID the certID to set
	 */
	public void setCertID(String certID) {
		CertID = certID;
	}
	/**
	 * @return the PaySum
	 */
	public double getPaySum() {
		return PaySum;
	}
	/**
	 * @param paySum the paySum to set
	 */
	public void setPaySum(double paySum) {
		PaySum = paySum;
	}
	/**
	 * @return the IsMX
	 */
	public String getIsMX() {
		return IsMX;
	}
	/**
	 * @param isMX the IsMX to set
	 */
	public void setIsMX(String isMX) {
		IsMX = isMX;
	}
	/**
	 * @return the MXSum
	 */
	public double getMXSum() {
		return MXSum;
	}
	/**
	 * @param mXSum the mXSum to set
	 */
	public void setMXSum(double mXSum) {
		MXSum = mXSum;
	}
}
