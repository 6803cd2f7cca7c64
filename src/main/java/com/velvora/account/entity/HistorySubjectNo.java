/*
 * Plain holder for a subject number, a sort id and a set of loan attributes, exposed only through
 * getters and setters. Nothing here reads or writes storage or checks values. Each setter stores
 * its argument as given and each getter returns it, and every String field stays null until it is
 * set.
 */
package com.velvora.account.entity;

public class HistorySubjectNo {

	private String sortid;
	private String subjectNo;

	private String businessType;
	private String houseType;
	/**
	 * Primitive, so an instance whose loan term was never set reports 0 rather than null.
	 */
	private int loanTerm;
	private String schemeno;
	private String purpose;
	private String customerType;
	private String businessSubType;
	/**
	 * The only field whose name starts with a capital letter; its accessors reach it through
	 * this.SubjectMonitor and the parameter subjectMonitor.
	 */
	private String SubjectMonitor;
	
	public void setSubjectMonitor(String subjectMonitor) {
		SubjectMonitor = subjectMonitor;
	}
	public String getSubjectMonitor() {
		return this.SubjectMonitor;
	}
	
	public String getSortid() {
		return sortid;
	}
	public void setSortid(String sortid) {
		this.sortid = sortid;
	}
	public String getSubjectNo() {
		return subjectNo;
	}
	public void setSubjectNo(String subjectNo) {
		this.subjectNo = subjectNo;
	}

	public String getBusinessType() {
		return businessType;
	}
	public void setBusinessType(String businessType) {
		this.businessType = businessType;
	}
	public String getHouseType() {
		return houseType;
	}
	public void setHouseType(String houseType) {
		this.houseType = houseType;
	}
	public int getLoanTerm() {
		return loanTerm;
	}
	public void setLoanTerm(int loanTerm) {
		this.loanTerm = loanTerm;
	}
	public String getSchemeno() {
		return schemeno;
	}
	public void setSchemeno(String schemeno) {
		this.schemeno = schemeno;
	}
	public String getPurpose() {
		return purpose;
	}
	public void setPurpose(String purpose) {
		this.purpose = purpose;
	}
	public String getCustomerType() {
		return customerType;
	}
	public void setCustomerType(String customerType) {
		this.customerType = customerType;
	}
	public String getBusinessSubType() {
		return businessSubType;
	}

	public void setBusinessSubType(String businessSubType) {
		this.businessSubType = businessSubType;
	}
}
