/*
 * Describes a rate float value for a band of loan terms given by a minimum and a maximum term.
 * Nothing here enforces that the minimum is below the maximum or decides whether the bounds are
 * inclusive; callers apply the band.
 */
package com.velvora.account.entity;

public class RateFloat {
	private int minLoanTerm;
	private int maxLoanTerm;
	private double rateFloat = 0; //利率浮动值
	public int getMinLoanTerm() {
		return minLoanTerm;
	}
	public void setMinLoanTerm(int minLoanTerm) {
		this.minLoanTerm = minLoanTerm;
	}
	public int getMaxLoanTerm() {
		return maxLoanTerm;
	}
	public void setMaxLoanTerm(int maxLoanTerm) {
		this.maxLoanTerm = maxLoanTerm;
	}
	public double getRateFloat() {
		return rateFloat;
	}
	public void setRateFloat(double rateFloat) {
		this.rateFloat = rateFloat;
	}
}
