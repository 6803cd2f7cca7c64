/*
 * Holds one loan drawdown's summary: loan and contract numbers, daily rate, number of terms, next
 * repayment date, first-period principal plus interest, and the list of per-period schedule rows.
 * Fields are package-private and every accessor only reads or writes one field.
 */
package com.velvora.web.service.imp.transclass.transformobject;

import java.util.List;

public class DrawDown {

	String sLoanSerialNo;   //贷款编号
	String sContractSerialNo;  //合同编号
	/**
	 * The daily rate is held as text rather than a number, and so are NextPaydate and amt.
	 */
	String dRate;    //日利率
	/**
	 * The term count is an int even though it carries the s prefix that the String fields use.
	 */
	int sLoanterm;   //贷款期数
	String NextPaydate;   //下一个还本付息日
	String amt;   //第一期本息
	/**
	 * The setter stores the given list itself with no copy, and the field stays null until it is
	 * set.
	 */
	List<DrawDownPayMentSchedules> lDrawDownPayMentSchedules;
	
	public String getsLoanSerialNo() {
		return sLoanSerialNo;
	}
	public void setsLoanSerialNo(String sLoanSerialNo) {
		this.sLoanSerialNo = sLoanSerialNo;
	}
	public String getsContractSerialNo() {
		return sContractSerialNo;
	}
	public void setsContractSerialNo(String sContractSerialNo) {
		this.sContractSerialNo = sContractSerialNo;
	}
	public List<DrawDownPayMentSchedules> getlDrawDownPayMentSchedules() {
		return lDrawDownPayMentSchedules;
	}
	public void setlDrawDownPayMentSchedules(
			List<DrawDownPayMentSchedules> lDrawDownPayMentSchedules) {
		this.lDrawDownPayMentSchedules = lDrawDownPayMentSchedules;
	}
	public int getsLoanterm() {
		return sLoanterm;
	}
	public void setsLoanterm(int sLoanterm) {
		this.sLoanterm = sLoanterm;
	}
	public String getdRate() {
		return dRate;
	}
	public void setdRate(String dRate) {
		this.dRate = dRate;
	}
	public String getNextPaydate() {
		return NextPaydate;
	}
	public void setNextPaydate(String nextPaydate) {
		NextPaydate = nextPaydate;
	}
	public String getAmt() {
		return amt;
	}
	public void setAmt(String amt) {
		this.amt = amt;
	}
	
}
