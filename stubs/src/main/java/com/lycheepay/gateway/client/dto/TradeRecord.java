/* Stand-in for the KFT payment gateway SDK's queried trade (com.lycheepay.gateway.client.dto.TradeRecord); status 1 success, 2 failure. */
package com.lycheepay.gateway.client.dto;

public class TradeRecord {
	private String orderNo;
	private String amount;
	private Integer status;
	private String failureDetails;

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getFailureDetails() {
		return failureDetails;
	}

	public void setFailureDetails(String failureDetails) {
		this.failureDetails = failureDetails;
	}

	public String toString() {
		return com.alibaba.fastjson.JSON.toJSONString(this);
	}
}
