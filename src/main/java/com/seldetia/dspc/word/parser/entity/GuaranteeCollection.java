/*
 * Holds the guarantee totals of a Word credit report: count, amount and balance. All three are
 * Strings with plain accessors.
 */
package com.seldetia.dspc.word.parser.entity;

/**
 * 信贷报告解析实体: GuaranteeCollection
 */
public class GuaranteeCollection {

	/**
	 * Text rather than a number, unlike the Integer count of Icrguaranteesummary; a value such as
	 * "3" must be parsed before any arithmetic.
	 */
	private String count;

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	private String amount;

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	private String balance;

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}
}
