/*
 * Plain holder of a count and a balance, both kept as strings; FellbackSummary reuses it for three
 * separate totals.
 */
package com.velvora.app.crqs2.i.bean.four;

//担保代偿还款和资产处置信息汇总信息
public class FellbackSum {
	private String Count;
	private String Balance;
	public String getCount() {
		return Count;
	}
	public void setCount(String count) {
		Count = count;
	}
	public String getBalance() {
		return Balance;
	}
	public void setBalance(String balance) {
		Balance = balance;
	}
}
