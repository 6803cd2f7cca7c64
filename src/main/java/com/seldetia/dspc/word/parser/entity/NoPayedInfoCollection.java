/*
 * Holds unpaid-loan totals from a Word credit report: companys, organizations, num, amount,
 * surplusAmount and a six-month average. All six are Strings with plain accessors.
 */
package com.seldetia.dspc.word.parser.entity;

/**
 * 信贷报告解析实体: NoPayedInfoCollection
 */
public class NoPayedInfoCollection {

	/**
	 * Plural-named, but a single String rather than a collection.
	 */
	private String companys;

	public String getCompanys() {
		return companys;
	}

	public void setCompanys(String companys) {
		this.companys = companys;
	}

	private String organizations;

	public String getOrganizations() {
		return organizations;
	}

	public void setOrganizations(String organizations) {
		this.organizations = organizations;
	}

	private String num;

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	private String amount;

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	private String surplusAmount;

	public String getSurplusAmount() {
		return surplusAmount;
	}

	public void setSurplusAmount(String surplusAmount) {
		this.surplusAmount = surplusAmount;
	}

	/**
	 * Average over six months, kept as text; nothing here computes it from the other fields.
	 */
	private String avg6monthPay;

	public String getAvg6monthPay() {
		return avg6monthPay;
	}

	public void setAvg6monthPay(String avg6monthPay) {
		this.avg6monthPay = avg6monthPay;
	}
}
