/*
 * Holds one transaction log record: serial, contract, loan and object identifiers, an object type,
 * opening and closing amounts, the principal, interest, fine and prepayment amounts paid, three
 * numbered fee amounts, the input date and time, and a remark. The money values are doubles that
 * default to 0.0, and the text fields default to null. Every accessor reads or writes one private
 * field.
 */
package com.velvora.web.service.imp.transclass.transformobject;

public class Translogs {

	
	/**
	 * The field names start with capitals while the setter parameters are lower-case, so setters
	 * can assign without this and still avoid shadowing.
	 */
	private String SerialNo ;
	private String ContractSerialNo ;
	private String LoanSerialNo ;
	private String ObjectNo ;
	private String ObjectType ;
	/**
	 * beginAmt and endAmt are stored separately. Nothing here ties endAmt to beginAmt minus the
	 * paid amounts.
	 */
	private double beginAmt ;
	private double endAmt ;
	private double PayCorpusAmt ;
	private double PayInteAmt ;
	private double FineAmt ;
	private double PrepayAheadFee ;
	/**
	 * The three fee fields are named only by number and are stored as given.
	 */
	private double Fee1Amt ;
	private double Fee2Amt ;
	private double Fee3Amt ;
	/**
	 * The date and time are two separate String fields with no format enforced.
	 */
	private String InputDate ;
	private String InputTime ;
	/**
	 * The remark field is lower-case, unlike the other fields, so its setter uses this.
	 */
	private String remark ;
	

	public String getSerialNo() {
		return SerialNo;
	}
	public void setSerialNo(String serialNo) {
		SerialNo = serialNo;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getContractSerialNo() {
		return ContractSerialNo;
	}
	public void setContractSerialNo(String contractSerialNo) {
		ContractSerialNo = contractSerialNo;
	}
	public String getLoanSerialNo() {
		return LoanSerialNo;
	}
	public void setLoanSerialNo(String loanSerialNo) {
		LoanSerialNo = loanSerialNo;
	}
	public String getObjectNo() {
		return ObjectNo;
	}
	public void setObjectNo(String objectNo) {
		ObjectNo = objectNo;
	}
	public String getObjectType() {
		return ObjectType;
	}
	public void setObjectType(String objectType) {
		ObjectType = objectType;
	}
	public double getBeginAmt() {
		return beginAmt;
	}
	public void setBeginAmt(double beginAmt) {
		this.beginAmt = beginAmt;
	}
	public double getEndAmt() {
		return endAmt;
	}
	public void setEndAmt(double endAmt) {
		this.endAmt = endAmt;
	}
	public double getPayCorpusAmt() {
		return PayCorpusAmt;
	}
	public void setPayCorpusAmt(double payCorpusAmt) {
		PayCorpusAmt = payCorpusAmt;
	}
	public double getPayInteAmt() {
		return PayInteAmt;
	}
	public void setPayInteAmt(double payInteAmt) {
		PayInteAmt = payInteAmt;
	}
	public double getFineAmt() {
		return FineAmt;
	}
	public void setFineAmt(double fineAmt) {
		FineAmt = fineAmt;
	}
	public double getPrepayAheadFee() {
		return PrepayAheadFee;
	}
	public void setPrepayAheadFee(double prepayAheadFee) {
		PrepayAheadFee = prepayAheadFee;
	}
	public double getFee1Amt() {
		return Fee1Amt;
	}
	public void setFee1Amt(double fee1Amt) {
		Fee1Amt = fee1Amt;
	}
	public double getFee2Amt() {
		return Fee2Amt;
	}
	public void setFee2Amt(double fee2Amt) {
		Fee2Amt = fee2Amt;
	}
	public double getFee3Amt() {
		return Fee3Amt;
	}
	public void setFee3Amt(double fee3Amt) {
		Fee3Amt = fee3Amt;
	}
	public String getInputDate() {
		return InputDate;
	}
	public void setInputDate(String inputDate) {
		InputDate = inputDate;
	}
	public String getInputTime() {
		return InputTime;
	}
	public void setInputTime(String inputTime) {
		InputTime = inputTime;
	}
	
	
}
