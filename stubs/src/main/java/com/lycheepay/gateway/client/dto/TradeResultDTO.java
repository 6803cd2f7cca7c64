/* Stand-in for the KFT payment gateway SDK's trade answer (com.lycheepay.gateway.client.dto.TradeResultDTO); status 1 success, 2 failure, other in process. */
package com.lycheepay.gateway.client.dto;

public class TradeResultDTO {
	private String orderNo;
	private Integer status;
	private String failureDetails;

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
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
