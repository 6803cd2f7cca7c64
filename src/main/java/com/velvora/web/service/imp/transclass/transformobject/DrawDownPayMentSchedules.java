/*
 * Holds one row of a repayment schedule for a loan: its period and due date, the principal and
 * interest due, four kinds of fee, the total overdue interest and the principal balance left.
 * Every field is a String, including the money amounts, so no arithmetic or format check happens
 * here. Each accessor just reads or writes one package-private field.
 */
package com.velvora.web.service.imp.transclass.transformobject;

public class DrawDownPayMentSchedules {

	/**
	 * The loan and contract numbers repeat those on the parent drawdown, so each row can be
	 * matched on its own.
	 */
	String sLoanSerialNo;   //贷款编号
	String sContractSerialNo;   //合同编号
	/**
	 * The period number is text, so any ordering done by comparing these strings is not numeric:
	 * "10" sorts before "2".
	 */
	String sSeqID;   //期次
	String sPayDate;   //还款日
	String dCorpusAmt;  //应还本金
	String dInteAmt;    //应还利息
	/**
	 * The four fees are the service fee, the guarantee fee, the platform management fee and the
	 * branch guarantee fee. Each is a separate field and none is summed here.
	 */
	String dPlantServiceFeeAmt;   //服务费
	String dGuaFee;     //担保费
	String dPlantManage;    //平台管理费
	String dGuaManageFee;   //分公司担保费
	String dExpiationSum;   //逾期总利息
	/**
	 * This is the principal balance for this row as supplied. Nothing in this class derives it
	 * from dCorpusAmt.
	 */
	String dCorpusBalance;    //本金余额
	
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
	public String getsSeqID() {
		return sSeqID;
	}
	public void setsSeqID(String sSeqID) {
		this.sSeqID = sSeqID;
	}
	public String getsPayDate() {
		return sPayDate;
	}
	public void setsPayDate(String sPayDate) {
		this.sPayDate = sPayDate;
	}
	public String getdCorpusAmt() {
		return dCorpusAmt;
	}
	public void setdCorpusAmt(String dCorpusAmt) {
		this.dCorpusAmt = dCorpusAmt;
	}
	public String getdInteAmt() {
		return dInteAmt;
	}
	public void setdInteAmt(String dInteAmt) {
		this.dInteAmt = dInteAmt;
	}
	public String getdPlantServiceFeeAmt() {
		return dPlantServiceFeeAmt;
	}
	public void setdPlantServiceFeeAmt(String dPlantServiceFeeAmt) {
		this.dPlantServiceFeeAmt = dPlantServiceFeeAmt;
	}
	public String getdGuaFee() {
		return dGuaFee;
	}
	public void setdGuaFee(String dGuaFee) {
		this.dGuaFee = dGuaFee;
	}
	public String getdPlantManage() {
		return dPlantManage;
	}
	public void setdPlantManage(String dPlantManage) {
		this.dPlantManage = dPlantManage;
	}
	public String getdGuaManageFee() {
		return dGuaManageFee;
	}
	public void setdGuaManageFee(String dGuaManageFee) {
		this.dGuaManageFee = dGuaManageFee;
	}
	public String getdExpiationSum() {
		return dExpiationSum;
	}
	public void setdExpiationSum(String dExpiationSum) {
		this.dExpiationSum = dExpiationSum;
	}
	public String getdCorpusBalance() {
		return dCorpusBalance;
	}
	public void setdCorpusBalance(String dCorpusBalance) {
		this.dCorpusBalance = dCorpusBalance;
	}
	
}
