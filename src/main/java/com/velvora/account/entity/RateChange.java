/*
 * Pairs a change date, kept as an unparsed string, with a rate that reads as zero until it is set.
 */
package com.velvora.account.entity;

public class RateChange{
	private String ChangeDate;
	private double Rate = 0;
	public String getChangeDate() {
		return ChangeDate;
	}
	public void setChangeDate(String changeDate) {
		ChangeDate = changeDate;
	}
	public double getRate() {
		return Rate;
	}
	public void setRate(double rate) {
		Rate = rate;
	}
}
