/*
 * Plain holder for one subject's configuration values, with no logic beyond its getters and
 * setters. InitSubjectInfo selects subjects by comparing SubjectLevel and Status as strings.
 */
package com.velvora.account.ledger;

/**
 * 科目基本信息
 *
 */
public class SubjectInfo {
	private String SubjectNo;     //科目号
	private String SubjectName;   //科目名称
	private String LoanWay;       //贷款发放方式
	private String SubjectLevel;  //科目级别
	private String SubType;		  //子科目类型
	/**
	 * Compared as text: InitSubjectInfo picks status "3", and once processed it sets the database
	 * column to '1'.
	 */
	private String Status;		  //科目状态
	
	public String getSubjectNo() {
		return SubjectNo;
	}
	
	public void setSubjectNo(String subjectNo) {
		SubjectNo = subjectNo;
	}
	
	public String getSubjectName() {
		return SubjectName;
	}
	
	public void setSubjectName(String subjectName) {
		SubjectName = subjectName;
	}
	
	public String getLoanWay() {
		return LoanWay;
	}
	
	public void setLoanWay(String loanWay) {
		LoanWay = loanWay;
	}
	
	public String getSubjectLevel() {
		return SubjectLevel;
	}
	
	public void setSubjectLevel(String subjectLevel) {
		SubjectLevel = subjectLevel;
	}
	
	public String getSubType() {
		return SubType;
	}
	
	public void setSubType(String subType) {
		SubType = subType;
	}
	
	public String getStatus() {
		return Status;
	}
	
	public void setStatus(String status) {
		Status = status;
	}
}
