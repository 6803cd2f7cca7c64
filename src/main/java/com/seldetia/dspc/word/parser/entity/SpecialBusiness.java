/*
 * Holds one special-transaction entry from a Word credit report: type, start time, months changed,
 * amount and detail. All five are Strings with plain accessors.
 */
package com.seldetia.dspc.word.parser.entity;

/**
 * 信贷报告解析实体: SpecialBusiness
 */
public class SpecialBusiness {

	private String type;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	private String startAt;

	public String getStartAt() {
		return startAt;
	}

	public void setStartAt(String startAt) {
		this.startAt = startAt;
	}

	/**
	 * Month count kept as text, while Icrspecialtrade stores changingmonths as an int; converting
	 * "12" needs Integer.parseInt, which throws on empty or non-numeric text.
	 */
	private String changeMonths;

	public String getChangeMonths() {
		return changeMonths;
	}

	public void setChangeMonths(String changeMonths) {
		this.changeMonths = changeMonths;
	}

	private String amount;

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	private String detail;

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
}
