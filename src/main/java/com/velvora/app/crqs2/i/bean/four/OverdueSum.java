/*
 * Plain holder for overdue totals: a count, a number of months, the highest amount in one month
 * and the longest duration.
 */
package com.velvora.app.crqs2.i.bean.four;

//逾期总计
public class OverdueSum {
	private String Count;
	private String Months;
	/**
	 * Kept as text, so no parsing or range check happens here, and a caller needing arithmetic
	 * must convert it and handle null itself.
	 */
	private String HighestOverdueAmountPerMon;
	private String MaxDuration;
	public String getCount() {
		return Count;
	}
	public void setCount(String count) {
		Count = count;
	}
	public String getMonths() {
		return Months;
	}
	public void setMonths(String months) {
		Months = months;
	}
	public String getHighestOverdueAmountPerMon() {
		return HighestOverdueAmountPerMon;
	}
	public void setHighestOverdueAmountPerMon(String highestOverdueAmountPerMon) {
		HighestOverdueAmountPerMon = highestOverdueAmountPerMon;
	}
	public String getMaxDuration() {
		return MaxDuration;
	}
	public void setMaxDuration(String maxDuration) {
		MaxDuration = maxDuration;
	}
}
