/*
 * Holds one repayment record copied from a query row, with a reset for reusing the same object
 * across rows. SetLoanRepayInfo pulls each column by name from an ASResultSet through DataConvert.
 * The accessors expose the values, and clear sets them back to empty strings and 0.
 */
package com.velvora.account.entity;

import com.velvora.account.write.LoanObject;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.util.DataConvert;

public class LoanRepayInfo implements LoanObject{
	/**
	 * Each field is named after the result-set column that SetLoanRepayInfo reads into it.
	 */
	private String Serialno; 
	private String ObjectType; 
	private String ObjectNo; 
	private double PayMoney; 
	private String PaymentSeq; 
	private String PaySubjectSeq; 
	private String DeductAccNo; 
	private String Status; 
	private String InputUserID; 
	private String InputOrgID; 
	private String InputDate; 
	private String PayDate; 	
	private String AccDate; 
	/**
	 * The only field given an initial value, and the only one that SetLoanRepayInfo does not fill
	 * and clear does not reset, so it keeps its value across records.
	 */
	private String transSerialNo = "";

	/**
	 * Reads the row rsAccount is currently on and never moves the cursor, so the caller advances
	 * it and calls this once per row.
	 */
	public void SetLoanRepayInfo(ASResultSet rsAccount) throws Exception{
		setSerialno(DataConvert.toString(rsAccount.getString("Serialno"))); 
		setObjectType(DataConvert.toString(rsAccount.getString("ObjectType"))); 
		setObjectNo(DataConvert.toString(rsAccount.getString("ObjectNo"))); 
		setPayMoney(DataConvert.toDouble(rsAccount.getString("PayMoney"))); 
		setPaymentSeq(DataConvert.toString(rsAccount.getString("PaymentSeq"))); 
		setPaySubjectSeq(DataConvert.toString(rsAccount.getString("PaySubjectSeq"))); 
		setDeductAccNo(DataConvert.toString(rsAccount.getString("DeductAccNo"))); 
		setStatus(DataConvert.toString(rsAccount.getString("Status"))); 
		setInputUserID(DataConvert.toString(rsAccount.getString("InputUserID"))); 
		setInputOrgID(DataConvert.toString(rsAccount.getString("InputOrgID"))); 
		setInputDate(DataConvert.toString(rsAccount.getString("InputDate"))); 
		setPayDate(DataConvert.toString(rsAccount.getString("PayDate"))); 	
		setAccDate(DataConvert.toString(rsAccount.getString("AccDate"))); 
	}
	
	/**
	 * Resets the thirteen fields that SetLoanRepayInfo fills to empty strings and 0, so values
	 * from a previous record do not carry over into a reused object.
	 */
	public void clear(){
		Serialno = ""; ObjectType = ""; ObjectNo = ""; PayMoney = 0; PaymentSeq = ""; PaySubjectSeq = "";
		DeductAccNo = ""; Status = ""; InputUserID = ""; InputOrgID = ""; InputDate = ""; PayDate = "";
		AccDate = ""; 
	}

	public String getSerialno() {
		return Serialno;
	}

	public void setSerialno(String serialno) {
		Serialno = serialno;
	}

	public String getObjectType() {
		return ObjectType;
	}

	public void setObjectType(String objectType) {
		ObjectType = objectType;
	}

	public String getObjectNo() {
		return ObjectNo;
	}

	public void setObjectNo(String objectNo) {
		ObjectNo = objectNo;
	}

	public double getPayMoney() {
		return PayMoney;
	}

	/**
	 * The amount is held as a double, so it is subject to binary floating-point rounding.
	 */
	public void setPayMoney(double payMoney) {
		PayMoney = payMoney;
	}

	public String getPaymentSeq() {
		return PaymentSeq;
	}

	public void setPaymentSeq(String paymentSeq) {
		PaymentSeq = paymentSeq;
	}

	public String getPaySubjectSeq() {
		return PaySubjectSeq;
	}

	public void setPaySubjectSeq(String paySubjectSeq) {
		PaySubjectSeq = paySubjectSeq;
	}

	public String getDeductAccNo() {
		return DeductAccNo;
	}

	public void setDeductAccNo(String deductAccNo) {
		DeductAccNo = deductAccNo;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public String getInputUserID() {
		return InputUserID;
	}

	public void setInputUserID(String inputUserID) {
		InputUserID = inputUserID;
	}

	public String getInputOrgID() {
		return InputOrgID;
	}

	public void setInputOrgID(String inputOrgID) {
		InputOrgID = inputOrgID;
	}

	public String getInputDate() {
		return InputDate;
	}

	public void setInputDate(String inputDate) {
		InputDate = inputDate;
	}

	public String getPayDate() {
		return PayDate;
	}

	public void setPayDate(String payDate) {
		PayDate = payDate;
	}

	public String getAccDate() {
		return AccDate;
	}

	public void setAccDate(String accDate) {
		AccDate = accDate;
	}	

}
