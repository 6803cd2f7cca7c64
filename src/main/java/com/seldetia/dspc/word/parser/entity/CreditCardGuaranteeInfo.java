/*
 * Holds one credit-card guarantee entry from a Word credit report as seven String properties with
 * plain accessors. Amounts and dates are never parsed, so each field can hold any text or null.
 */
package com.seldetia.dspc.word.parser.entity;

/**
 * 信贷报告解析实体: CreditCardGuaranteeInfo
 */
public class CreditCardGuaranteeInfo {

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

	private String guaranteeAmount;

	public String getGuaranteeAmount() {
		return guaranteeAmount;
	}

	public void setGuaranteeAmount(String guaranteeAmount) {
		this.guaranteeAmount = guaranteeAmount;
	}

	/**
	 * Text only; no check keeps it at or below guaranteeAmount.
	 */
	private String used;

	public String getUsed() {
		return used;
	}

	public void setUsed(String used) {
		this.used = used;
	}

	private String payAt;

	public String getPayAt() {
		return payAt;
	}

	public void setPayAt(String payAt) {
		this.payAt = payAt;
	}
}
