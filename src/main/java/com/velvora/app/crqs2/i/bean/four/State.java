/*
 * Pairs a month with the payment state recorded for it; both are plain strings.
 */
package com.velvora.app.crqs2.i.bean.four;

public class State {
	private String PayMonth;
	private String PayState;
	public String getPayMonth() {
		return PayMonth;
	}
	public void setPayMonth(String payMonth) {
		PayMonth = payMonth;
	}
	public String getPayState() {
		return PayState;
	}
	public void setPayState(String payState) {
		PayState = payState;
	}
}
