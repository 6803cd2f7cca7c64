/*
 * Carries one exchange-rate record as plain fields with a getter and setter each, and holds no
 * conversion or validation logic.
 */
package com.velvora.account.entity;

/**
 * One erate_info row: the price of a currency in the base currency from an effective date.
 */
public class ERateInfo {
	private String RateNo;
	private String Currency;
	private String BaseCurrency;
	private String EffectDate;
	/**
	 * Unit and Price are stored separately and never combined here, so a zero Unit passes
	 * unchecked and any conversion must use both.
	 */
	private double Unit;
	private double Price;

	public String getRateNo() {
		return RateNo;
	}

	public void setRateNo(String rateNo) {
		this.RateNo = rateNo;
	}

	public String getCurrency() {
		return Currency;
	}

	public void setCurrency(String currency) {
		this.Currency = currency;
	}

	public String getBaseCurrency() {
		return BaseCurrency;
	}

	public void setBaseCurrency(String baseCurrency) {
		this.BaseCurrency = baseCurrency;
	}

	public String getEffectDate() {
		return EffectDate;
	}

	public void setEffectDate(String effectDate) {
		this.EffectDate = effectDate;
	}

	public double getUnit() {
		return Unit;
	}

	public void setUnit(double unit) {
		this.Unit = unit;
	}

	public double getPrice() {
		return Price;
	}

	public void setPrice(double price) {
		this.Price = price;
	}
}
