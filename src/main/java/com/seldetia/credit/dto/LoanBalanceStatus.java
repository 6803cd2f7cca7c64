/*
 * Builds a snapshot of one loan's overdue position from the database, all inside its constructor.
 * It looks up the putout record by serial number, then fills the earliest unpaid due date, the
 * overdue amounts and their total, and the latest failed-deduction message. Each query's statement
 * and result set are kept in fields so that close() can release them all in the constructor's
 * finally block. The caller supplies the connection and keeps ownership of it; it is never closed
 * here. Every text field starts as an empty string, so a missing putout row or a failed query
 * leaves blanks rather than nulls.
 */
package com.seldetia.credit.dto;

import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class LoanBalanceStatus{
	private String PartnerName = "";
	private String OrgID = "";
	private String PutOutNo = "";
	private String CustomerName = "";
	private String SalerName = "";
	private String MaxOverDate = "";
	private String CurrPayCorp = "";
	private String CurrPayInte = "";
	private String CurrPayFX = "";
	private String CurrPayFL = "";
	private String CurrPayFY = "";
	private String CurrPayTotle = "";
	private String OverReason = "";
	private String OverPayZJZYF = "";
	private String OverBackDate = "";
	/**
	 * Statement and result set pairs, one pair per query, held so that close() can release each of
	 * them after the constructor finishes.
	 */
	private PreparedStatement psQuery = null;
	private ResultSet rs = null;
	private PreparedStatement psQueryMaxOverDate = null;
	private ResultSet rsMaxOverDate = null;
	private PreparedStatement psQueryLoanBackStatus = null;
	private ResultSet rsQueryLoanBackStatus = null;
	private PreparedStatement psQueryOverReason = null;
	private ResultSet rsQueryOverReason = null;
	
	public LoanBalanceStatus(Connection conn,String sObjectNo,String sCurrentDate) 
	{	
		try
		{
			// The (+) outer join keeps the putout row even when no business_apply row shares its
			// bar code; in that case SalerName and isThirddeduct come back null.
			psQuery = conn.prepareStatement("SELECT BP.PartnerName,getorgname(BP.Operateorgid) as orgName,"
	    			+ "BP.CustomerName,getsellername(ba.operateuserid) as SalerName,isThirddeduct FROM "
	    			+ "BUSINESS_PUTOUT BP,business_apply BA WHERE BP.SERIALNO = ? and ba.bar_code_no(+) = bp.bar_code_no ");
			psQuery.setString(1, sObjectNo);
			rs = psQuery.executeQuery();
			// Only the first matching row is used, and when there is no row none of the other
			// queries run.
			if(rs.next()){
				setPutOutNo(sObjectNo);
				setPartnerName(DataConvert.toString(rs.getString("PartnerName")));
				setOrgID(DataConvert.toString(rs.getString("orgName")));
				setSalerName(DataConvert.toString(rs.getString("SalerName")));

				//获取最早逾期日期
				fetchMaxOverDate(conn, sObjectNo, sCurrentDate);
				
				//获取逾期金额
				fetchPayOverAmt(conn, sObjectNo, sCurrentDate);
				// rs is still open here because the helpers use their own statements, so its
				// columns can still be read after they run.
				setCustomerName(DataConvert.toString(rs.getString("CustomerName")));
				
				//获取逾期原因
				getPayOverReason(conn, sObjectNo, DataConvert.toString(rs.getString("isThirddeduct")));
			}
		}catch(Exception ex)
		{
			// Any failure is printed and swallowed, so the object keeps whatever fields were set
			// before it.
			ex.printStackTrace();
		}finally
		{
			close();
		}
	}

	/**
	 * 汇总当前日期之前未结清的应还未还金额
	 * @param conn
	 * @param sObjectNo
	 * @param sCurrentDate
	 * @throws SQLException 
	 */
	private void fetchPayOverAmt(Connection conn, String sObjectNo, String sCurrentDate) throws SQLException {
		// Without GROUP BY the aggregate always returns one row; when no unpaid installment falls
		// before sCurrentDate, every sum and the min are NULL. Inside each sum, a row where any
		// operand is NULL contributes nothing, because SQL SUM skips NULL values.
		psQueryLoanBackStatus = conn.prepareStatement("select  sum(ls.payoverduecorp - ls.actualoverduecorp) as CurrPayCorp,"
				+"sum(ls.payinte + ls.payinnerinte - ls.actualinte - ls.actualinnerinte+ls.PayOutInte - ls.ActualOutInte) as CurrPayInte,"
				+"sum(ls.payoutintefine - ls.actualoutintefine) as CurrPayFX,"
				+"sum(ls.payinnerintefine - ls.actualinnerintefine) as CurrPayFL,"
				+"sum(ls.payamount1 - ls.actualpayamount1) as CurrPayFY,"
				+"sum(ls.payMoney - ls.actualpaymoney) as OverPayZJZYF,"
				+"min(paydate) as OverBackDate from loanback_status ls where  paydate < ? and PayOffflag = '0' and PutOutNo = ?");
		psQueryLoanBackStatus.setString(1, sCurrentDate);
		psQueryLoanBackStatus.setString(2, sObjectNo);
		rsQueryLoanBackStatus = psQueryLoanBackStatus.executeQuery();
		if(rsQueryLoanBackStatus.next()){
			setCurrPayCorp(DataConvert.toString(rsQueryLoanBackStatus.getString("CurrPayCorp")));
			setCurrPayInte(DataConvert.toString(rsQueryLoanBackStatus.getString("CurrPayInte")));
			setCurrPayFX(DataConvert.toString(rsQueryLoanBackStatus.getString("CurrPayFX")));
			setCurrPayFL(DataConvert.toString(rsQueryLoanBackStatus.getString("CurrPayFL")));
			setCurrPayFY(DataConvert.toString(rsQueryLoanBackStatus.getString("CurrPayFY")));
			setOverPayZJZYF(DataConvert.toString(rsQueryLoanBackStatus.getString("OverPayZJZYF")));
			setOverBackDate(DataConvert.toString(rsQueryLoanBackStatus.getString("OverBackDate")));
			setCurrPayTotle(
					DataConvert.toString(
					DataConvert.toDouble(this.CurrPayCorp)+
					DataConvert.toDouble(this.CurrPayInte) + 
					DataConvert.toDouble(this.CurrPayFX) + 
					DataConvert.toDouble(this.CurrPayFL) + 
					DataConvert.toDouble(this.CurrPayFY) + 
					DataConvert.toDouble(this.OverPayZJZYF)));
		}
	}

	/**
	 * 取当前日期之前未结清的最早还款日
	 * @param conn
	 * @param sObjectNo
	 * @param sCurrentDate 
	 * @throws SQLException 
	 */
	private void fetchMaxOverDate(Connection conn, String sObjectNo, String sCurrentDate) throws SQLException {
		// Uses the same filter as the amount query, so MaxOverDate receives the earliest unpaid
		// due date, the same value that query stores in OverBackDate.
		psQueryMaxOverDate = conn.prepareStatement("select min(PAYDATE) as PayDate from loanback_status where  paydate < ? and PayOffflag = '0' and PutOutNo = ?");
		psQueryMaxOverDate.setString(1, sCurrentDate);
		psQueryMaxOverDate.setString(2, sObjectNo);
		rsMaxOverDate = psQueryMaxOverDate.executeQuery();
		if(rsMaxOverDate.next()){
			setMaxOverDate(DataConvert.toString(rsMaxOverDate.getString("PayDate")));
		}
	}

	/**
	 * 取最近一次扣款失败的原因，第三方扣款与手工扣款分别查询
	 * @param conn
	 * @param sObjectNo
	 * @param thirddeduct
	 * @throws SQLException 
	 */
	private void getPayOverReason(Connection conn, String sObjectNo, String thirddeduct) throws SQLException {
		// Cleared first so that a loan with no failure row ends with an empty reason.
		setOverReason("");
		// A null or any other flag value takes the manual-deduction branch.
		if("1".equals(thirddeduct)){
			// Rows come newest first by InputDate and the loop breaks after one, so only the
			// latest non-'0000' message is kept.
			psQueryOverReason = conn.prepareStatement("select err_msg from SERVICEMESS_INFO where  ret_code <> '0000' and duebilNo = ?  order by InputDate DESC");
			psQueryOverReason.setString(1, sObjectNo);
			rsQueryOverReason = psQueryOverReason.executeQuery();
			while(rsQueryOverReason.next()){
				setOverReason(DataConvert.toString(rsQueryOverReason.getString("err_msg")));
				break;
			}
		}else{
			// Only manual ('Hand') deductions whose result text lacks the success marker count,
			// and again only the newest row is kept.
			psQueryOverReason = conn.prepareStatement("select Deduct_result from TPOS_DEDUCT where  deduct_type = 'Hand'  and Deduct_result not like '%成功%' AND PutOutNo = ? order by InputDate DESC");
			psQueryOverReason.setString(1, sObjectNo);
			rsQueryOverReason = psQueryOverReason.executeQuery();
			while(rsQueryOverReason.next()){
				setOverReason(DataConvert.toString(rsQueryOverReason.getString("Deduct_result")));
				break;
			}
		}
	}

	/**
	 * Closes each statement and then its result set, leaving the connection open for the caller.
	 * The null checks let it run even when the constructor stopped before some queries were
	 * prepared.
	 */
	public void close(){
		try {
			if(psQuery != null) 		psQuery.close();		
			if(rs != null)				rs.close();
			if(psQueryMaxOverDate != null) 		psQueryMaxOverDate.close();		
			if(rsMaxOverDate != null)				rsMaxOverDate.close();
			if(psQueryLoanBackStatus != null) 		psQueryLoanBackStatus.close();		
			if(rsQueryLoanBackStatus != null)				rsQueryLoanBackStatus.close();
			if(psQueryOverReason != null) 		psQueryOverReason.close();		
			if(rsQueryOverReason != null)				rsQueryOverReason.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public String getPartnerName() {
		return PartnerName;
	}

	public void setPartnerName(String partnerName) {
		PartnerName = partnerName;
	}

	public String getOrgID() {
		return OrgID;
	}

	public void setOrgID(String orgID) {
		OrgID = orgID;
	}

	public String getPutOutNo() {
		return PutOutNo;
	}

	public void setPutOutNo(String putOutNo) {
		PutOutNo = putOutNo;
	}

	public String getCustomerName() {
		return CustomerName;
	}

	public void setCustomerName(String customerName) {
		CustomerName = customerName;
	}

	public String getSalerName() {
		return SalerName;
	}

	public void setSalerName(String salerName) {
		SalerName = salerName;
	}

	public String getMaxOverDate() {
		return MaxOverDate;
	}

	public void setMaxOverDate(String maxOverDate) {
		MaxOverDate = maxOverDate;
	}

	public String getCurrPayCorp() {
		return CurrPayCorp;
	}

	public void setCurrPayCorp(String currPayCorp) {
		CurrPayCorp = currPayCorp;
	}

	public String getCurrPayInte() {
		return CurrPayInte;
	}

	public void setCurrPayInte(String currPayInte) {
		CurrPayInte = currPayInte;
	}

	public String getCurrPayFX() {
		return CurrPayFX;
	}

	public void setCurrPayFX(String currPayFX) {
		CurrPayFX = currPayFX;
	}

	public String getCurrPayFL() {
		return CurrPayFL;
	}

	public void setCurrPayFL(String currPayFL) {
		CurrPayFL = currPayFL;
	}

	public String getCurrPayFY() {
		return CurrPayFY;
	}

	public void setCurrPayFY(String currPayFY) {
		CurrPayFY = currPayFY;
	}

	public String getCurrPayTotle() {
		return CurrPayTotle;
	}

	public void setCurrPayTotle(String currPayTotle) {
		CurrPayTotle = currPayTotle;
	}

	public String getOverReason() {
		return OverReason;
	}

	public void setOverReason(String overReason) {
		OverReason = overReason;
	}

	public String getOverPayZJZYF() {
		return OverPayZJZYF;
	}

	public void setOverPayZJZYF(String overPayZJZYF) {
		OverPayZJZYF = overPayZJZYF;
	}
	
	/**
	 * After construction, this returns a statement on which close() has already been called.
	 */
	public PreparedStatement getPsQuery() {
		return psQuery;
	}

	public void setPsQuery(PreparedStatement psQuery) {
		this.psQuery = psQuery;
	}

	public ResultSet getRs() {
		return rs;
	}

	public void setRs(ResultSet rs) {
		this.rs = rs;
	}

	public String getOverBackDate() {
		return OverBackDate;
	}

	public void setOverBackDate(String overBackDate) {
		OverBackDate = overBackDate;
	}
	
}
