/*
 * Carries one bill record as a plain mutable holder with no logic of its own. It holds identifiers
 * that link it to a related bill and a put-out number, two instalment counters, dates, status
 * codes, and many pairs of money amounts. Every getter returns its field and every setter
 * overwrites it with no checks. Amounts are primitive doubles, so an unset amount reads as 0.0
 * rather than null, and the int counters default to 0. The String and Date fields default to null.
 */
package com.velvora.account.entity;

import java.sql.Date;

public class BackBillDTO {

	private String billNo;
	private String relativeBillNo;
	private String putOutNo;
	/**
	 * Stored as an int, so it defaults to 0. Two accessor pairs reach this field:
	 * getsTerm/setsTerm and getSterm/setSterm. Whichever setter runs last decides the value that
	 * both getters return.
	 */
	private int sterm;//划出分期
	/**
	 * Also reachable through two accessor pairs, getAheadNum/setAheadNum and
	 * getaHeadNum/setaHeadNum, which read and write this same field.
	 */
	private int aHeadNum;//划出分期及拆出利息
	private String billType;
	/**
	 * Held as a String, unlike acctDate and sendDate, so no date parsing or format check happens
	 * here.
	 */
	private String payDate;
	/**
	 * A java.sql.Date, the type JDBC uses for DATE column values, so it can be bound or read
	 * without conversion.
	 */
	private Date acctDate;
	private Date sendDate;
	private String billStatus;
	/**
	 * From here on, amounts come in pay/actual pairs: the pay field is the amount due and the
	 * actual field is the amount received, as the notes on payInte and actualInte put it. The two
	 * sides of a pair are set independently, and nothing here keeps actual at or below pay.
	 */
	private double payOverdueCorp;// 逾期本金
	private double actualOverdueCorp;// 逾期本金
	private double payInte;// 本期应收利息
	private double actualInte;// 本期实收利息
	private double payInnerInte;// 表内应收罚息
	private double actualInnerInte;// 表内实收罚息
	private double payOutInte;// 表外应收罚息
	private double actualOutInte;// 表外实收罚息
	private double payInnerInteFine;// 表内应收复利
	private double actualInnerInteFine;// 表内实收复利
	private double payOutInteFine;// 表外应收复利
	private double actualOutInteFine;// 表外实收复利
	/**
	 * Stands alone with no actual counterpart, unlike most fields around it.
	 */
	private double poundageAmount;
	/**
	 * This field and actualPayAmount1 carry the same note; only the pay/actual prefix tells them
	 * apart.
	 */
	private double payAmount1;//第二笔通道归还金额
	private double actualPayAmount1;//第二笔通道归还金额
	private double payMoney;//合同余额
	private double actualPayMoney;//合同余额
	private double consuleFee;
	private double actualConsuleFee;
	/**
	 * A status code kept as free text; this class enforces no set of allowed values.
	 */
	private String dcStatus;
	/**
	 * The bank* fields repeat the pay/actual pattern, split into outer and inner parts.
	 */
	private double bankPayOutFine;
	private double bankActualOutFine;
	private double bankPayInnerFine;
	private double bankActualInnerFine;
	private double orgPayAmount;
	private double orgActualPayAmount;
	/**
	 * paySumAmt and dsfPaySumAmt have no actual counterparts. Nothing here derives them from the
	 * other amounts, so a caller that changes a component must update any total itself.
	 */
	private double paySumAmt;
	private double dsfPaySumAmt;
	private String transChannel;//划出通道
	//计提部分
	private double dcPayInte;//计提利息
	/**
	 * Paired with dcPayInte just above. The remaining dc* fields follow the same due-then-cleared
	 * pairing for their outer and inner amounts.
	 */
	private double dcActualInte;//已清偿计提利息
	private double dcPayOutFine;//表外应计提罚息
	private double dcActualOutFine;//表外已清偿应计提罚息
	private double dcPayInnerFine;//表内应计提复利
	private double dcActualInnerFine;//表内已清偿应计提复利

	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	public String getRelativeBillNo() {
		return relativeBillNo;
	}

	public void setRelativeBillNo(String relativeBillNo) {
		this.relativeBillNo = relativeBillNo;
	}

	public String getPutOutNo() {
		return putOutNo;
	}

	public void setPutOutNo(String putOutNo) {
		this.putOutNo = putOutNo;
	}

	/**
	 * Bean introspection derives the property name sTerm from this getter and sterm from getSterm,
	 * so a property mapper may expose this one field under both names.
	 */
	public int getsTerm() {
		return sterm;
	}

	public void setsTerm(int sterm) {
		this.sterm = sterm;
	}

	/**
	 * getAheadNum yields the property name aheadNum, while getaHeadNum yields aHeadNum; both
	 * return the same int.
	 */
	public int getAheadNum() {
		return aHeadNum;
	}

	public void setAheadNum(int aHeadNum) {
		this.aHeadNum = aHeadNum;
	}

	public String getBillType() {
		return billType;
	}

	public void setBillType(String billType) {
		this.billType = billType;
	}

	public String getPayDate() {
		return payDate;
	}

	public void setPayDate(String payDate) {
		this.payDate = payDate;
	}

	public Date getAcctDate() {
		return acctDate;
	}

	public void setAcctDate(Date acctDate) {
		this.acctDate = acctDate;
	}

	public Date getSendDate() {
		return sendDate;
	}

	public void setSendDate(Date sendDate) {
		this.sendDate = sendDate;
	}

	public String getBillStatus() {
		return billStatus;
	}

	public void setBillStatus(String billStatus) {
		this.billStatus = billStatus;
	}

	public double getPayOverdueCorp() {
		return payOverdueCorp;
	}

	public void setPayOverdueCorp(double payOverdueCorp) {
		this.payOverdueCorp = payOverdueCorp;
	}

	public double getActualOverdueCorp() {
		return actualOverdueCorp;
	}

	public void setActualOverdueCorp(double actualOverdueCorp) {
		this.actualOverdueCorp = actualOverdueCorp;
	}

	public double getPayInte() {
		return payInte;
	}

	public void setPayInte(double payInte) {
		this.payInte = payInte;
	}

	public double getActualInte() {
		return actualInte;
	}

	public void setActualInte(double actualInte) {
		this.actualInte = actualInte;
	}

	public double getPayInnerInte() {
		return payInnerInte;
	}

	public void setPayInnerInte(double payInnerInte) {
		this.payInnerInte = payInnerInte;
	}

	public double getActualInnerInte() {
		return actualInnerInte;
	}

	public void setActualInnerInte(double actualInnerInte) {
		this.actualInnerInte = actualInnerInte;
	}

	public double getPayOutInte() {
		return payOutInte;
	}

	public void setPayOutInte(double payOutInte) {
		this.payOutInte = payOutInte;
	}

	public double getActualOutInte() {
		return actualOutInte;
	}

	public void setActualOutInte(double actualOutInte) {
		this.actualOutInte = actualOutInte;
	}

	public double getPayInnerInteFine() {
		return payInnerInteFine;
	}

	public void setPayInnerInteFine(double payInnerInteFine) {
		this.payInnerInteFine = payInnerInteFine;
	}

	public double getActualInnerInteFine() {
		return actualInnerInteFine;
	}

	public void setActualInnerInteFine(double actualInnerInteFine) {
		this.actualInnerInteFine = actualInnerInteFine;
	}

	public double getPayOutInteFine() {
		return payOutInteFine;
	}

	public void setPayOutInteFine(double payOutInteFine) {
		this.payOutInteFine = payOutInteFine;
	}

	public double getActualOutInteFine() {
		return actualOutInteFine;
	}

	public void setActualOutInteFine(double actualOutInteFine) {
		this.actualOutInteFine = actualOutInteFine;
	}

	public double getPoundageAmount() {
		return poundageAmount;
	}

	public void setPoundageAmount(double poundageAmount) {
		this.poundageAmount = poundageAmount;
	}

	public double getPayAmount1() {
		return payAmount1;
	}

	public void setPayAmount1(double payAmount1) {
		this.payAmount1 = payAmount1;
	}

	public double getActualPayAmount1() {
		return actualPayAmount1;
	}

	public void setActualPayAmount1(double actualPayAmount1) {
		this.actualPayAmount1 = actualPayAmount1;
	}

	public double getPayMoney() {
		return payMoney;
	}

	public void setPayMoney(double payMoney) {
		this.payMoney = payMoney;
	}

	public double getActualPayMoney() {
		return actualPayMoney;
	}

	public void setActualPayMoney(double actualPayMoney) {
		this.actualPayMoney = actualPayMoney;
	}

	public double getConsuleFee() {
		return consuleFee;
	}

	public void setConsuleFee(double consuleFee) {
		this.consuleFee = consuleFee;
	}

	public double getActualConsuleFee() {
		return actualConsuleFee;
	}

	public void setActualConsuleFee(double actualConsuleFee) {
		this.actualConsuleFee = actualConsuleFee;
	}

	public String getDcStatus() {
		return dcStatus;
	}

	public void setDcStatus(String dcStatus) {
		this.dcStatus = dcStatus;
	}

	public double getBankPayOutFine() {
		return bankPayOutFine;
	}

	public void setBankPayOutFine(double bankPayOutFine) {
		this.bankPayOutFine = bankPayOutFine;
	}

	public double getBankActualOutFine() {
		return bankActualOutFine;
	}

	public void setBankActualOutFine(double bankActualOutFine) {
		this.bankActualOutFine = bankActualOutFine;
	}

	public double getBankPayInnerFine() {
		return bankPayInnerFine;
	}

	public void setBankPayInnerFine(double bankPayInnerFine) {
		this.bankPayInnerFine = bankPayInnerFine;
	}

	public double getBankActualInnerFine() {
		return bankActualInnerFine;
	}

	public void setBankActualInnerFine(double bankActualInnerFine) {
		this.bankActualInnerFine = bankActualInnerFine;
	}

	public double getOrgPayAmount() {
		return orgPayAmount;
	}

	public void setOrgPayAmount(double orgPayAmount) {
		this.orgPayAmount = orgPayAmount;
	}

	public double getOrgActualPayAmount() {
		return orgActualPayAmount;
	}

	public void setOrgActualPayAmount(double orgActualPayAmount) {
		this.orgActualPayAmount = orgActualPayAmount;
	}

	public double getPaySumAmt() {
		return paySumAmt;
	}

	public void setPaySumAmt(double paySumAmt) {
		this.paySumAmt = paySumAmt;
	}

	public double getDsfPaySumAmt() {
		return dsfPaySumAmt;
	}

	public void setDsfPaySumAmt(double dsfPaySumAmt) {
		this.dsfPaySumAmt = dsfPaySumAmt;
	}

	public String getTransChannel() {
		return transChannel;
	}

	public void setTransChannel(String transChannel) {
		this.transChannel = transChannel;
	}

	/**
	 * Duplicate accessor for sterm; see getsTerm.
	 */
	public int getSterm() {
		return sterm;
	}

	public void setSterm(int sterm) {
		this.sterm = sterm;
	}

	/**
	 * Duplicate accessor for aHeadNum; see getAheadNum.
	 */
	public int getaHeadNum() {
		return aHeadNum;
	}

	public void setaHeadNum(int aHeadNum) {
		this.aHeadNum = aHeadNum;
	}

	public double getDcPayInte() {
		return dcPayInte;
	}

	public void setDcPayInte(double dcPayInte) {
		this.dcPayInte = dcPayInte;
	}

	public double getDcActualInte() {
		return dcActualInte;
	}

	public void setDcActualInte(double dcActualInte) {
		this.dcActualInte = dcActualInte;
	}

	public double getDcPayOutFine() {
		return dcPayOutFine;
	}

	public void setDcPayOutFine(double dcPayOutFine) {
		this.dcPayOutFine = dcPayOutFine;
	}

	public double getDcActualOutFine() {
		return dcActualOutFine;
	}

	public void setDcActualOutFine(double dcActualOutFine) {
		this.dcActualOutFine = dcActualOutFine;
	}

	public double getDcPayInnerFine() {
		return dcPayInnerFine;
	}

	public void setDcPayInnerFine(double dcPayInnerFine) {
		this.dcPayInnerFine = dcPayInnerFine;
	}

	public double getDcActualInnerFine() {
		return dcActualInnerFine;
	}

	public void setDcActualInnerFine(double dcActualInnerFine) {
		this.dcActualInnerFine = dcActualInnerFine;
	}
}
