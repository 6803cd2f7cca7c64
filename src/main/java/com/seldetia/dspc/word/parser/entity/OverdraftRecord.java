/*
 * Holds one overdraft entry: the month, how many months it lasted and the amount, all as Strings.
 * OverdraftRecordSummary keeps these in a list.
 */
package com.seldetia.dspc.word.parser.entity;

/**
 * 信贷报告解析实体: OverdraftRecord
 */
public class OverdraftRecord {

	private String month;

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	private String keepMonths;

	public String getKeepMonths() {
		return keepMonths;
	}

	public void setKeepMonths(String keepMonths) {
		this.keepMonths = keepMonths;
	}

	private String amount;

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}
}
