/* Stand-in for the SMS gateway SDK's balance answer (com.shcm.bean.BalanceResultBean). */
package com.shcm.bean;

public class BalanceResultBean {
	private int result;
	private int remain;
	private String errMsg;

	public int getResult() { return result; }
	public void setResult(int result) { this.result = result; }
	public int getRemain() { return remain; }
	public void setRemain(int remain) { this.remain = remain; }
	public String getErrMsg() { return errMsg; }
	public void setErrMsg(String errMsg) { this.errMsg = errMsg; }
}
