/*
 * Holds one loan guarantee entry from a Word credit report as nine String properties with plain
 * accessors. It shares id, organization, amount, gotAt, guaranteeAmount and payAt with
 * CreditCardGuaranteeInfo. In place of that class's used field, it adds expireAt, balance and
 * category.
 */
package com.seldetia.dspc.word.parser.entity;

/**
 * 信贷报告解析实体: LoanGuaranteeInfo
 */
public class LoanGuaranteeInfo {

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	private String organization;

	public String getOrganization() {
		return organization;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
	}

	private String amount;

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	private String gotAt;

	public String getGotAt() {
		return gotAt;
	}

	public void setGotAt(String gotAt) {
		this.gotAt = gotAt;
	}

	/**
	 * End date kept as text; nothing checks that it falls after gotAt.
	 */
	private String expireAt;

	public String getExpireAt() {
		return expireAt;
	}

	public void setExpireAt(String expireAt) {
		this.expireAt = expireAt;
	}

	private String guaranteeAmount;

	public String getGuaranteeAmount() {
		return guaranteeAmount;
	}

	public void setGuaranteeAmount(String guaranteeAmount) {
		this.guaranteeAmount = guaranteeAmount;
	}

	/**
	 * Takes the place of the card form's used field; it is stored as text with no numeric check.
	 */
	private String balance;

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	/**
	 * Free text; no fixed set of categories is enforced.
	 */
	private String category;

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	private String payAt;

	public String getPayAt() {
		return payAt;
	}

	public void setPayAt(String payAt) {
		this.payAt = payAt;
	}
}
