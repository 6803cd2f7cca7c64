/* Stand-in for the KFT payment gateway SDK's treaty answer (com.lycheepay.gateway.client.dto.gbp.TreatyRecordResponseDTO); status 1 in force. */
package com.lycheepay.gateway.client.dto.gbp;

public class TreatyRecordResponseDTO {
	private String orderNo;
	private String treatyNo;
	private String status;
	private String failureDetails;

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getTreatyNo() {
		return treatyNo;
	}

	public void setTreatyNo(String treatyNo) {
		this.treatyNo = treatyNo;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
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
