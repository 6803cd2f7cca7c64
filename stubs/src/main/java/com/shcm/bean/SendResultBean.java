/* Stand-in for the SMS gateway SDK's send answer (com.shcm.bean.SendResultBean). */
package com.shcm.bean;

public class SendResultBean {
	private int result;
	private int remain;
	private int total;
	private long msgId;
	private String errMsg;

	public int getResult() { return result; }
	public void setResult(int result) { this.result = result; }
	public int getRemain() { return remain; }
	public void setRemain(int remain) { this.remain = remain; }
	public int getTotal() { return total; }
	public void setTotal(int total) { this.total = total; }
	public long getMsgId() { return msgId; }
	public void setMsgId(long msgId) { this.msgId = msgId; }
	public String getErrMsg() { return errMsg; }
	public void setErrMsg(String errMsg) { this.errMsg = errMsg; }
}
