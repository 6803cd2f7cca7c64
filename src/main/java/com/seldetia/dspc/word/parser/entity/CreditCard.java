/*
 * Holds one card account from a credit report as String values, plus an optional
 * OverdueRecordSummary. Most accessors simply store and return values. The exceptions are
 * getAmountType and getSharedAmountType, which derive their labels from accountCategory each time
 * they are called. Amounts, dates and counts are kept as the text that was read.
 */
package com.seldetia.dspc.word.parser.entity;

public class CreditCard {
	private String organization; //发卡行
	private String businessNo; //业务号
	private String startAt; //开立日期
	private String finAt; //截至日期
	private String guarantee; //担保方式
	/**
	 * Which label goes with this amount depends on getAmountType, not on this field.
	 */
	private String amount; //授信额度
	private String amountType; //授信额度类型
	private String sharedAmountType; //共享授信额度类型
	private String sharedAmount; //共享授信额度
	private String status; //账户状态
	/**
	 * The only input to both label getters. The exact value "人民币账户" selects the plain labels, and
	 * any other string or null selects the labels ending in "折合人民币".
	 */
	private String accountCategory; //账户种类
	private String used; //已用额度
	private String avgUsed6Months; //最近6个月平均使用额度
	private String maxAmount; //最大使用额度
	private String scheduledPayed; //本月应还款
	private String payAt; //最近一月还款日期
	private String payed; //最近一月实还款
	private String lastPayedAt; //上次还款日期
	private String currOverduePeriods; //当前逾期期数
	private String currOverdue; //当前逾期金额
	/**
	 * The 24-month repayment history is held as one String. No per-month structure is kept.
	 */
	private String last24Status; //24个月还款记录
	/**
	 * startRt and endRt are stored and returned unchanged, with no link to startAt or finAt.
	 */
	private String startRt;//起始时间RT
	private String endRt;//截止时间RT

	private String balance; //余额
	/**
	 * Stays null until setOverdueRecordSummary is called, so callers must check it before use.
	 */
	private OverdueRecordSummary overdueRecordSummary;

	public String getOrganization() {
		return organization;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
	}

	public String getBusinessNo() {
		return businessNo;
	}

	public void setBusinessNo(String businessNo) {
		this.businessNo = businessNo;
	}

	public String getStartAt() {
		return startAt;
	}

	public void setStartAt(String startAt) {
		this.startAt = startAt;
	}

	public String getFinAt() {
		return finAt;
	}

	public void setFinAt(String finAt) {
		this.finAt = finAt;
	}

	public String getGuarantee() {
		return guarantee;
	}

	public void setGuarantee(String guarantee) {
		this.guarantee = guarantee;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getSharedAmount() {
		return sharedAmount;
	}

	public void setSharedAmount(String sharedAmount) {
		this.sharedAmount = sharedAmount;
	}

	public String getAccountCategory() {
		return accountCategory;
	}

	public void setAccountCategory(String accountCategory) {
		this.accountCategory = accountCategory;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUsed() {
		return used;
	}

	public void setUsed(String used) {
		this.used = used;
	}

	public String getAvgUsed6Months() {
		return avgUsed6Months;
	}

	public void setAvgUsed6Months(String avgUsed6Months) {
		this.avgUsed6Months = avgUsed6Months;
	}

	public String getMaxAmount() {
		return maxAmount;
	}

	public void setMaxAmount(String maxAmount) {
		this.maxAmount = maxAmount;
	}

	public String getScheduledPayed() {
		return scheduledPayed;
	}

	public void setScheduledPayed(String scheduledPayed) {
		this.scheduledPayed = scheduledPayed;
	}

	public String getPayAt() {
		return payAt;
	}

	public void setPayAt(String payAt) {
		this.payAt = payAt;
	}

	public String getPayed() {
		return payed;
	}

	public void setPayed(String payed) {
		this.payed = payed;
	}

	public String getLastPayedAt() {
		return lastPayedAt;
	}

	public OverdueRecordSummary getOverdueRecordSummary() {
		return overdueRecordSummary;
	}

	public void setOverdueRecordSummary(OverdueRecordSummary overdueRecordSummary) {
		this.overdueRecordSummary = overdueRecordSummary;
	}

	public void setLastPayedAt(String lastPayedAt) {
		this.lastPayedAt = lastPayedAt;
	}

	public String getCurrOverduePeriods() {
		return currOverduePeriods;
	}

	public void setCurrOverduePeriods(String currOverduePeriods) {
		this.currOverduePeriods = currOverduePeriods;
	}

	public String getCurrOverdue() {
		return currOverdue;
	}

	public void setCurrOverdue(String currOverdue) {
		this.currOverdue = currOverdue;
	}

	public String getLast24Status() {
		return last24Status;
	}

	public void setLast24Status(String last24Status) {
		this.last24Status = last24Status;
	}

	public String getAmountType() {
		// A null accountCategory gives the converted-to-RMB label. Any
		// value set through setAmountType is overwritten here.
		if("人民币账户".equals(getAccountCategory())){
			setAmountType("授信额度");
		}else{
			setAmountType("授信额度折合人民币");
		}
		// Returns the label written just above, so a value set earlier through setAmountType never
		// survives a call to this getter.
		return amountType;
	}

	public void setAmountType(String amountType) {
		this.amountType = amountType;
	}

	public String getSharedAmountType() {
		// Same rule as getAmountType: a null accountCategory gives the converted label, and this overwrites any
		// value set through setSharedAmountType.
		if("人民币账户".equals(getAccountCategory())){
			setSharedAmountType("共享授信额度");
		}else{
			setSharedAmountType("共享授信额度折合人民币");
		}
		return sharedAmountType;
	}

	public void setSharedAmountType(String sharedAmountType) {
		this.sharedAmountType = sharedAmountType;
	}

	public String getStartRt() {
		return startRt;
	}

	public void setStartRt(String startRt) {
		this.startRt = startRt;
	}

	public String getEndRt() {
		return endRt;
	}

	public void setEndRt(String endRt) {
		this.endRt = endRt;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}
}
