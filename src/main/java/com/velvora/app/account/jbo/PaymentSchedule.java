package com.velvora.app.account.jbo;

import java.text.DecimalFormat;

/**
 * Holds one instalment of a repayment schedule: planned and actual principal and interest,
 * remaining principal, amortized-cost figures, and dates kept as strings. It does not extend
 * BusinessObject, so every value is a typed field. clone copies all twenty-three fields, and
 * toString renders the planned figures as one pipe-separated line. Setters store values as given,
 * with no checks or rounding.
 */
public class PaymentSchedule {
	private String putOutNo;//申请序号、借据号
	private String serialNo;
	private int seqID;//期次
	private String payType;//支付方式（还款方式、费用收取方式）
	private String repaymentDate;//备案日期（每期还款的日期）
	private String actrepaymentDate;//实际还款日期
	private String inteDate;//计息日期，结账日
	private double repayCorpus;//备案金额（每期还款本金）
	private double actualRepayCorpus;//实际还款金额（每期实际还款本金）
	private double repayInterest;//备案金额（每期还款利息）
	private double actualRepayInterest;//实际还款金额（每期实际还款利息）
	private double corpusAmount;//余额（剩余本金）
	private String remark;//备注
	private String payAccoutNo;//支付账户（还款方式、费用收取方式）
	private String finishDate;//还清日期
	private String calLog;//流水
	private double amortizedCost;//期末摊余成本
	private double realInterest;//实际利息
	private double interestAdjust;//实际应收利息（调整后）
	private String chargeFlag;
	private int inteDays;
	private double FixRepayAmount;
	/**
	 * Kept apart from repayCorpus and repayInterest; toString prints their sum, not this field.
	 */
	private double repayAmount;
	
	/**
	 * Every field is copied, either as a primitive or as an immutable String, so the clone shares
	 * nothing changeable with the original.
	 */
	public PaymentSchedule clone(){
		PaymentSchedule n=new PaymentSchedule();
		n.actualRepayInterest=this.actualRepayInterest;
		n.actualRepayCorpus=this.actualRepayCorpus;
		n.actrepaymentDate=this.actrepaymentDate;
		n.amortizedCost=this.amortizedCost;
		n.calLog=this.calLog;
		n.corpusAmount=this.corpusAmount;
		n.finishDate=this.finishDate;
		n.FixRepayAmount=this.FixRepayAmount;
		n.inteDate=this.inteDate;
		n.inteDays=this.inteDays;
		n.interestAdjust=this.interestAdjust;
		n.payAccoutNo=this.payAccoutNo;
		n.payType=this.payType;
		n.realInterest=this.realInterest;
		n.remark=this.remark;
		n.repayAmount=this.repayAmount;
		n.repayCorpus=this.repayCorpus;
		n.repayInterest=this.repayInterest;
		n.repaymentDate=this.repaymentDate;
		n.seqID=this.seqID;
		n.putOutNo=this.putOutNo;
		n.serialNo=this.serialNo;
		n.chargeFlag=this.chargeFlag;
		return n;
	}
	
	public double getRepayAmount() {
		return repayAmount;
	}

	public void setRepayAmount(double repayAmount) {
		this.repayAmount = repayAmount;
	}

	public String getCalLog() {
		return calLog;
	}
	public void setCalLog(String calLog) {
		this.calLog = calLog;
	}
	public double getActualRepayCorpus() {
		return actualRepayCorpus;
	}
	public String getFinishDate() {
		return finishDate;
	}
	public void setFinishDate(String finishDate) {
		this.finishDate = finishDate;
	}
	public void setActualRepayCorpus(double actualRepayCorpus) {
		this.actualRepayCorpus = actualRepayCorpus;
	}
	public double getActualRepayInterest() {
		return actualRepayInterest;
	}
	public void setActualRepayInterest(double actualRepayInterest) {
		this.actualRepayInterest = actualRepayInterest;
	}
	public String getPayType() {
		return payType;
	}
	public void setPayType(String payType) {
		this.payType = payType;
	}
	public String getPayAccoutNo() {
		return payAccoutNo;
	}
	public void setPayAccoutNo(String payAccoutNo) {
		this.payAccoutNo = payAccoutNo;
	}
	public double getCorpusAmount() {
		return corpusAmount;
	}
	public void setCorpusAmount(double corpusAmount) {
		this.corpusAmount = corpusAmount;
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
	public String getActrepaymentDate() {
		return actrepaymentDate;
	}
	public void setActrepaymentDate(String actrepaymentDate) {
		this.actrepaymentDate = actrepaymentDate;
	}
	public String toString(){
		StringBuffer sb = new StringBuffer();
		// Pads the period number to three digits, so seqID 7 prints as 007, while 1234 keeps all
		// four digits.
		DecimalFormat df000 = new DecimalFormat("000");
		// Keeps at most four decimals and drops trailing zeros, so 1000.50 prints as 1000.5 and
		// 12.345678 as 12.3457.
		DecimalFormat df000_ = new DecimalFormat("#.####");
		// Only the planned figures and both dates are printed. Actual principal and interest,
		// amortized cost and the flags are left out.
		sb.append("期次=").append(df000.format(seqID)).append("|");
		sb.append("还款日期=").append(repaymentDate).append("|");
		sb.append("实际还款日期=").append(actrepaymentDate).append("|");
		// The total is recomputed from its parts: 1000 principal plus 12.5 interest prints as
		// 1012.5.
		sb.append("还款额=").append(df000_.format(repayCorpus+repayInterest)).append("|");
		sb.append("其中：本金=").append(df000_.format(repayCorpus)).append("|");
		sb.append("其中：利息=").append(df000_.format(repayInterest)).append("|");
		sb.append("剩余本金=").append(df000_.format(corpusAmount)).append("|");
		// A null remark appends the text "null"; null dates above print the same way.
		sb.append(remark);
		return sb.toString();
	}
	public double getAmortizedCost() {
		return amortizedCost;
	}
	public void setAmortizedCost(double amortizedCost) {
		this.amortizedCost = amortizedCost;
	}
	public double getRealInterest() {
		return realInterest;
	}
	public void setRealInterest(double realInterest) {
		this.realInterest = realInterest;
	}
	public double getInterestAdjust() {
		return interestAdjust;
	}
	public void setInterestAdjust(double interestAdjust) {
		this.interestAdjust = interestAdjust;
	}
	public int getInteDays() {
		return inteDays;
	}
	public void setInteDays(int inteDays) {
		this.inteDays = inteDays;
	}
	public double getFixRepayAmount() {
		return FixRepayAmount;
	}
	public void setFixRepayAmount(double fixRepayAmount) {
		FixRepayAmount = fixRepayAmount;
	}
	public String getPutOutNo() {
		return putOutNo;
	}
	public void setPutOutNo(String putOutNo) {
		this.putOutNo = putOutNo;
	}
	public String getSerialNo() {
		return serialNo;
	}
	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}
	public String getChargeFlag() {
		return chargeFlag;
	}
	public void setChargeFlag(String chargeFlag) {
		this.chargeFlag = chargeFlag;
	}

}
