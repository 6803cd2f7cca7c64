/*
 * Holds one period of a repayment plan: the pay date, the principal and interest, their total, the
 * principal left afterwards and the fee amounts. The getters and setters do no checks, and
 * toString prints the period as one "|"-separated line.
 */
package com.velvora.account.repay.jbo;

import java.text.DecimalFormat;

public class RepaymentSchedule {
	//还款明细属性
	private int seqID;
	private String repaymentDate;
	/**
	 * The engine sets this to the balance's last interest date before that date moves on, so it
	 * marks where this period's interest starts.
	 */
	private String inteDate;
	private double repayAmount;		//还款总额
	private double repayCorpus;		//还款本金
	private double repayInterest;	//还款利息
	private double corpusAmount;	//还本后本金余额 = 期初本金余额-本期还本
	private String fareType;		//费用类型
	/**
	 * BasicRepayScheduleEngine fills this from the account fee with code "002".
	 */
	private double payamt1;			//费用金额1
	private double payamt2;			//费用金额2
	private String remark;
	
	public double getCorpusAmount() {
		return corpusAmount;
	}
	public void setCorpusAmount(double corpusAmount) {
		this.corpusAmount = corpusAmount;
	}
	public double getRepayAmount() {
		return repayAmount;
	}
	public void setRepayAmount(double repayAmount) {
		this.repayAmount = repayAmount;
	}
	public double getRepayCorpus() {
		return repayCorpus;
	}
	public void setRepayCorpus(double repayCorpus) {
		this.repayCorpus = repayCorpus;
	}
	public double getRepayInterest() {
		return repayInterest;
	}
	public void setRepayInterest(double repayInterest) {
		this.repayInterest = repayInterest;
	}
	public String getRepaymentDate() {
		return repaymentDate;
	}
	public void setRepaymentDate(String repaymentDate) {
		this.repaymentDate = repaymentDate;
	}
	public int getSeqID() {
		return seqID;
	}
	public void setSeqID(int seqID) {
		this.seqID = seqID;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getInteDate() {
		return inteDate;
	}
	public void setInteDate(String inteDate) {
		this.inteDate = inteDate;
	}
	
	/**
	 * seqID is padded to three digits, so 7 prints as "007". Amounts show at most four decimals
	 * with no trailing zeros, so 12.50 prints as "12.5". inteDate and payamt2 are not printed, and
	 * a null fareType or remark prints as "null".
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		DecimalFormat nf = new DecimalFormat("000");
		DecimalFormat formatter = new DecimalFormat("#.####");
		sb.append("期次=" + nf.format(this.seqID) + "|");
		sb.append("还款日期=" + this.repaymentDate + "|");
		sb.append("还款额=" + formatter.format(this.repayAmount) + "|");
		sb.append("其中：本金=" + formatter.format(this.repayCorpus) + "|");
		sb.append("其中：利息=" + formatter.format(this.repayInterest) + "|");
		sb.append("其中：" + this.fareType + "=" + formatter.format(this.payamt1) + "|");
		sb.append("剩余本金=" + formatter.format(this.corpusAmount) + "|");
		// The remark comes last, with no "|" after it.
		sb.append(this.remark);
		return sb.toString();
	}
	public String getFareType() {
		return fareType;
	}
	public void setFareType(String fareType) {
		this.fareType = fareType;
	}
	public double getPayamt1() {
		return payamt1;
	}
	public void setPayamt1(double payamt1) {
		this.payamt1 = payamt1;
	}
	public double getPayamt2() {
		return payamt2;
	}
	public void setPayamt2(double payamt2) {
		this.payamt2 = payamt2;
	}
}
