/*
 * Holds a repayment calculation result: overdue fees, penalty total, the per-period OPayInfo rows,
 * and amounts for thaw, platform management, payment, settled-fund fees, and principal, interest,
 * overdue interest and compound interest still due. It also carries a settlement date, a bill
 * serial number, a use date and a return type. Every value is a String except the detail list, so
 * totals are never checked against the rows here.
 */
package com.velvora.web.service.imp.transclass.transformobject;

import java.util.List;

public class OPayInfoRes {
	
	/**
	 * This is the overdue guarantee management fee. It is separate from managefee, which is the
	 * guarantee management fee on settled funds.
	 */
	String insuremanagement_fee; //逾期担保管理费
	String penal_value;//罚息总额
	/**
	 * The setter stores the given list without copying it. The list is null until set, so callers
	 * should check for null before looping.
	 */
	List<OPayInfo> payment_detail;
	String thaw_amount;
	String plantmange;
	String payamt;
	/**
	 * These two fields hold the guarantee management fee and the platform fee charged on settled
	 * funds.
	 */
	String managefee;//沉淀资金 担保管理费
	String plantfee;//沉淀资金 平台费
	/**
	 * The next four fields are principal still due, interest still due, overdue interest and
	 * compound interest.
	 */
	String actualPayCorpusAmt;//待还本金
	String actualPayInteAmt;//待还利息
	String actualPayFineAmt;//逾期利息
	String actualPayCompoundInte;//复利
	/**
	 * This is the settlement date, kept as text with no date format enforced. Its accessors are
	 * getsFinishDate and setsFinishDate.
	 */
	String sFinishDate;//结清日
	String sbillSerialNo;
	String useDate;
	/**
	 * The return type is stored as free text, and nothing in this class restricts its values.
	 */
	String returnType;

	public String getReturnType() {
		return returnType;
	}

	public void setReturnType(String returnType) {
		this.returnType = returnType;
	}

	public List<OPayInfo> getPayment_detail() {
		return payment_detail;
	}

	public void setPayment_detail(List<OPayInfo> payment_detail) {
		this.payment_detail = payment_detail;
	}

	public String getInsuremanagement_fee() {
		return insuremanagement_fee;
	}

	public void setInsuremanagement_fee(String insuremanagement_fee) {
		this.insuremanagement_fee = insuremanagement_fee;
	}

	public String getPenal_value() {
		return penal_value;
	}

	public void setPenal_value(String penal_value) {
		this.penal_value = penal_value;
	}

	public String getThaw_amount() {
		return thaw_amount;
	}

	public void setThaw_amount(String thaw_amount) {
		this.thaw_amount = thaw_amount;
	}

	public String getPlantmange() {
		return plantmange;
	}

	public void setPlantmange(String plantmange) {
		this.plantmange = plantmange;
	}

	public String getPayamt() {
		return payamt;
	}

	public void setPayamt(String payamt) {
		this.payamt = payamt;
	}

	public String getManagefee() {
		return managefee;
	}

	public void setManagefee(String managefee) {
		this.managefee = managefee;
	}

	public String getPlantfee() {
		return plantfee;
	}

	public void setPlantfee(String plantfee) {
		this.plantfee = plantfee;
	}

	public String getActualPayCorpusAmt() {
		return actualPayCorpusAmt;
	}

	public void setActualPayCorpusAmt(String actualPayCorpusAmt) {
		this.actualPayCorpusAmt = actualPayCorpusAmt;
	}

	public String getActualPayInteAmt() {
		return actualPayInteAmt;
	}

	public void setActualPayInteAmt(String actualPayInteAmt) {
		this.actualPayInteAmt = actualPayInteAmt;
	}

	public String getActualPayFineAmt() {
		return actualPayFineAmt;
	}

	public void setActualPayFineAmt(String actualPayFineAmt) {
		this.actualPayFineAmt = actualPayFineAmt;
	}

	public String getActualPayCompoundInte() {
		return actualPayCompoundInte;
	}

	public void setActualPayCompoundInte(String actualPayCompoundInte) {
		this.actualPayCompoundInte = actualPayCompoundInte;
	}

	public String getUseDate() {
		return useDate;
	}

	public void setUseDate(String useDate) {
		this.useDate = useDate;
	}

	public String getsFinishDate() {
		return sFinishDate;
	}

	public void setsFinishDate(String sFinishDate) {
		this.sFinishDate = sFinishDate;
	}

	public String getSbillSerialNo() {
		return sbillSerialNo;
	}

	public void setSbillSerialNo(String sbillSerialNo) {
		this.sbillSerialNo = sbillSerialNo;
	}
}
