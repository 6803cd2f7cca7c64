/*
 * Plain mutable holder for one account record of an organisation. It pairs orgID with a subject
 * number, currency, account number, account type and FcrAccountNo. All six fields start null, and
 * the accessors only store and return them, with no checks or defaults.
 */
package com.velvora.account.entity;

/**
 * 支行账务机构账户表（OrgAccount）
 */
public class OrgAccount {
	private String orgID;
	private String subjectNo;// 科目编号
	private String Currency;// 货币种类
	private String AccountNo;// 账号
	private String AccountType;// 账号代码
	private String FcrAccountNo;// 管理帐号
	/**
	 * The field names mix cases (orgID, AccountNo), but every accessor uses the usual getX/setX
	 * form.
	 */
	public String getAccountNo() {
		return AccountNo;
	}
	public void setAccountNo(String accountNo) {
		AccountNo = accountNo;
	}
	public String getAccountType() {
		return AccountType;
	}
	public void setAccountType(String accountType) {
		AccountType = accountType;
	}
	public String getCurrency() {
		return Currency;
	}
	public void setCurrency(String currency) {
		Currency = currency;
	}
	public String getOrgID() {
		return orgID;
	}
	public void setOrgID(String orgID) {
		this.orgID = orgID;
	}
	public String getSubjectNo() {
		return subjectNo;
	}
	public void setSubjectNo(String subjectNo) {
		this.subjectNo = subjectNo;
	}
	public String getFcrAccountNo() {
		return FcrAccountNo;
	}
	public void setFcrAccountNo(String fcrAccountNo) {
		FcrAccountNo = fcrAccountNo;
	}



}
