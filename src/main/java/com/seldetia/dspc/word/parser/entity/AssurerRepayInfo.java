/*
 * Carries one guarantor-repayment entry read from a Word credit report as five String properties
 * with plain getters and setters. No value is parsed or checked, so dates and amounts keep the
 * exact text they were set from, and each property stays null until its setter runs.
 */
package com.seldetia.dspc.word.parser.entity;

/**
 * 信贷报告解析实体: AssurerRepayInfo
 */
public class AssurerRepayInfo {

	private String organName;

	public String getOrganName() {
		return organName;
	}

	public void setOrganName(String organName) {
		this.organName = organName;
	}

	private String latestAssurerRepayDate;

	public String getLatestAssurerRepayDate() {
		return latestAssurerRepayDate;
	}

	public void setLatestAssurerRepayDate(String latestAssurerRepayDate) {
		this.latestAssurerRepayDate = latestAssurerRepayDate;
	}

	/**
	 * Held as text, unlike the BigDecimal money field of Icrassurerrepay; text such as "1,000.00"
	 * is stored unchanged.
	 */
	private String money;

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	private String latestRepayDate;

	public String getLatestRepayDate() {
		return latestRepayDate;
	}

	public void setLatestRepayDate(String latestRepayDate) {
		this.latestRepayDate = latestRepayDate;
	}

	private String balance;

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}
}
