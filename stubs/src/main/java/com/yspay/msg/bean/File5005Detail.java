/* Stand-in for the YS payment SDK's result file line (com.yspay.msg.bean.File5005Detail). */
package com.yspay.msg.bean;

public class File5005Detail {
	private String orderId;
	private String payerUserCode;
	private String payerName;
	private String accountNo;
	private double amount;
	private String remark;
	private String proceTime;
	private String busiState;
	private String code;
	private String des;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getPayerUserCode() {
		return payerUserCode;
	}

	public void setPayerUserCode(String payerUserCode) {
		this.payerUserCode = payerUserCode;
	}

	public String getPayerName() {
		return payerName;
	}

	public void setPayerName(String payerName) {
		this.payerName = payerName;
	}

	public String getAccountNo() {
		return accountNo;
	}

	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getProceTime() {
		return proceTime;
	}

	public void setProceTime(String proceTime) {
		this.proceTime = proceTime;
	}

	public String getBusiState() {
		return busiState;
	}

	public void setBusiState(String busiState) {
		this.busiState = busiState;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String toString() {
		return com.alibaba.fastjson.JSON.toJSONString(this);
	}
}
