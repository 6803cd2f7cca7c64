/*
 * Plain holder for one housing-fund payment entry from a credit report. Every value is a String
 * with a getter and setter, and nothing is converted or checked.
 */
package com.seldetia.dspc.word.parser.entity;

public class HouseFundPayedRecord {
	private String address;
	private String payAt;
	private String firstPayedAt;
	private String lastPayedAt;
	private String status;
	private String amount;
	/**
	 * personalPercent and componyPercent hold the rate text as read. Nothing checks that they are
	 * numeric or limits their range.
	 */
	private String personalPercent;
	private String componyPercent;
	private String compony;
	/**
	 * updateAt, like the other date fields, is stored as unparsed text, so comparing or sorting
	 * entries by it compares strings.
	 */
	private String updateAt;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPayAt() {
		return payAt;
	}

	public void setPayAt(String payAt) {
		this.payAt = payAt;
	}

	public String getFirstPayedAt() {
		return firstPayedAt;
	}

	public void setFirstPayedAt(String firstPayedAt) {
		this.firstPayedAt = firstPayedAt;
	}

	public String getLastPayedAt() {
		return lastPayedAt;
	}

	public void setLastPayedAt(String lastPayedAt) {
		this.lastPayedAt = lastPayedAt;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getPersonalPercent() {
		return personalPercent;
	}

	public void setPersonalPercent(String personalPercent) {
		this.personalPercent = personalPercent;
	}

	public String getComponyPercent() {
		return componyPercent;
	}

	public void setComponyPercent(String componyPercent) {
		this.componyPercent = componyPercent;
	}

	public String getCompony() {
		return compony;
	}

	public void setCompony(String compony) {
		this.compony = compony;
	}

	public String getUpdateAt() {
		return updateAt;
	}

	public void setUpdateAt(String updateAt) {
		this.updateAt = updateAt;
	}
}
