/* Stand-in for the KFT payment gateway SDK's trade query answer (com.lycheepay.gateway.client.dto.QueryTradeRecordResultDTO). */
package com.lycheepay.gateway.client.dto;

import java.util.List;

public class QueryTradeRecordResultDTO {
	private List<TradeRecord> details;

	public List<TradeRecord> getDetails() {
		return details;
	}

	public void setDetails(List<TradeRecord> details) {
		this.details = details;
	}

	public String toString() {
		return com.alibaba.fastjson.JSON.toJSONString(this);
	}
}
