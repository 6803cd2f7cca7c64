/*
 * Snapshot of one account's current state as of a cut-off date or month, covering its
 * classification, balance, amounts due and paid, and recent payment timing.
 */
package com.velvora.app.crqs2.i.bean.three;

public class CurrAccountInfo {
	//截至日期
	private String StateEndDate;
	//截至月份
	private String StateEndMonth;
	//五级分类状态
	private String Class5State;
	//余额
	private String Balance;
	//剩余还款期数
	private String RemainPaymentCyc;
	//应还款金额
	private String ScheduledPaymentAmount;
	//应还款日期
	private String ScheduledPaymentDate;
	//本月实际还款金额
	private String ActualPaymentAmount;
	//最近一次还款日期
	private String RecentPayDate;
	/**
	 * Every field is a String with no format or range check, so dates, amounts and counts come
	 * back exactly as stored, or null if never set.
	 */
	public String getStateEndDate() {
		return StateEndDate;
	}
	public void setStateEndDate(String stateEndDate) {
		StateEndDate = stateEndDate;
	}
	public String getStateEndMonth() {
		return StateEndMonth;
	}
	public void setStateEndMonth(String stateEndMonth) {
		StateEndMonth = stateEndMonth;
	}
	public String getClass5State() {
		return Class5State;
	}
	public void setClass5State(String class5State) {
		Class5State = class5State;
	}
	public String getBalance() {
		return Balance;
	}
	public void setBalance(String balance) {
		Balance = balance;
	}
	/**
	 * Returned as text, so a caller counting down periods must parse it; a null or non-numeric
	 * value would fail there.
	 */
	public String getRemainPaymentCyc() {
		return RemainPaymentCyc;
	}
	public void setRemainPaymentCyc(String remainPaymentCyc) {
		RemainPaymentCyc = remainPaymentCyc;
	}
	public String getScheduledPaymentAmount() {
		return ScheduledPaymentAmount;
	}
	public void setScheduledPaymentAmount(String scheduledPaymentAmount) {
		ScheduledPaymentAmount = scheduledPaymentAmount;
	}
	public String getScheduledPaymentDate() {
		return ScheduledPaymentDate;
	}
	public void setScheduledPaymentDate(String scheduledPaymentDate) {
		ScheduledPaymentDate = scheduledPaymentDate;
	}
	/**
	 * Kept apart from ScheduledPaymentAmount; comparing them, such as 500 due against 300 paid, is
	 * left to callers.
	 */
	public String getActualPaymentAmount() {
		return ActualPaymentAmount;
	}
	public void setActualPaymentAmount(String actualPaymentAmount) {
		ActualPaymentAmount = actualPaymentAmount;
	}
	public String getRecentPayDate() {
		return RecentPayDate;
	}
	public void setRecentPayDate(String recentPayDate) {
		RecentPayDate = recentPayDate;
	}
}
