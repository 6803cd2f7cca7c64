package com.velvora.account.entity;

/**
 * A repayment-order condition of a product type: for loans of TypeNo in OrgID at LoanStatus,
 * the order in which terms (PaySeq) and subjects (PaySubjectSeq) are paid off.
 */
public class ProductCondition {
	private String TypeNo;
	private String OrgID;
	private String LoanStatus;
	private String PaySeq;
	private String PaySubjectSeq;
	private String Remark;

	public String getTypeNo() {
		return TypeNo;
	}

	public void setTypeNo(String typeNo) {
		this.TypeNo = typeNo;
	}

	public String getOrgID() {
		return OrgID;
	}

	public void setOrgID(String orgID) {
		this.OrgID = orgID;
	}

	public String getLoanStatus() {
		return LoanStatus;
	}

	public void setLoanStatus(String loanStatus) {
		this.LoanStatus = loanStatus;
	}

	public String getPaySeq() {
		return PaySeq;
	}

	public void setPaySeq(String paySeq) {
		this.PaySeq = paySeq;
	}

	public String getPaySubjectSeq() {
		return PaySubjectSeq;
	}

	public void setPaySubjectSeq(String paySubjectSeq) {
		this.PaySubjectSeq = paySubjectSeq;
	}

	public String getRemark() {
		return Remark;
	}

	public void setRemark(String remark) {
		this.Remark = remark;
	}
}
