/*
 * Holds one base-rate record as plain fields, each with a getter and setter; no member checks the
 * term bounds or the date text, so keeping MinTerm, MaxTerm and RateValue consistent rests with
 * the code that fills it.
 */
package com.velvora.account.entity;

/**
 * One base rate of a rate type for terms in (MinTerm, MaxTerm], from an effective date.
 */
public class BaseRateInfo {
	private String RateNo;
	private int MinTerm;
	/**
	 * No setter compares MinTerm with MaxTerm, so a reversed pair is stored as given.
	 */
	private int MaxTerm;
	private double RateValue;
	/**
	 * Held as text, not a date type; any ordering by effective date is left to the reader.
	 */
	private String EffectDate;
	private String BaseRateCode;
	private String RateType;
	private String Status;

	public String getRateNo() {
		return RateNo;
	}

	public void setRateNo(String rateNo) {
		this.RateNo = rateNo;
	}

	public int getMinTerm() {
		return MinTerm;
	}

	public void setMinTerm(int minTerm) {
		this.MinTerm = minTerm;
	}

	public int getMaxTerm() {
		return MaxTerm;
	}

	public void setMaxTerm(int maxTerm) {
		this.MaxTerm = maxTerm;
	}

	public double getRateValue() {
		return RateValue;
	}

	public void setRateValue(double rateValue) {
		this.RateValue = rateValue;
	}

	public String getEffectDate() {
		return EffectDate;
	}

	public void setEffectDate(String effectDate) {
		this.EffectDate = effectDate;
	}

	public String getBaseRateCode() {
		return BaseRateCode;
	}

	public void setBaseRateCode(String baseRateCode) {
		this.BaseRateCode = baseRateCode;
	}

	public String getRateType() {
		return RateType;
	}

	public void setRateType(String rateType) {
		this.RateType = rateType;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		this.Status = status;
	}
}
