/*
 * Plain holder for one overdue entry: a month, how many months it lasted and an amount, all kept
 * as unparsed strings with no checks.
 */
package com.velvora.app.crqs2.i.bean.four;

//逾期记录
public class OverdueRecord {
	private String Month;
	private String LastMonths;
	private String Amount;
	public String getMonth() {
		return Month;
	}
	public void setMonth(String month) {
		Month = month;
	}
	public String getLastMonths() {
		return LastMonths;
	}
	public void setLastMonths(String lastMonths) {
		LastMonths = lastMonths;
	}
	public String getAmount() {
		return Amount;
	}
	public void setAmount(String amount) {
		Amount = amount;
	}
}
