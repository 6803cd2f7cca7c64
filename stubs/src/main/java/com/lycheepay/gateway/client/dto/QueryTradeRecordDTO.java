/* Stand-in for the KFT payment gateway SDK's trade query request (com.lycheepay.gateway.client.dto.QueryTradeRecordDTO): criteria of product, trade date and order number. */
package com.lycheepay.gateway.client.dto;

import java.util.List;

public class QueryTradeRecordDTO {
	private String service;
	private String version;
	private String merchantId;
	private String productNo;
	private List<Criteria> criteria;

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getProductNo() {
		return productNo;
	}

	public void setProductNo(String productNo) {
		this.productNo = productNo;
	}

	public List<Criteria> getCriteria() {
		return criteria;
	}

	public void setCriteria(List<Criteria> criteria) {
		this.criteria = criteria;
	}

	public void addCriteria(Criteria c) {
		if (criteria == null) criteria = new java.util.ArrayList<Criteria>();
		criteria.add(c);
	}

	public class Criteria {
		private final String productNo;
		private final String tradeDate;
		private final String orderNo;

		public Criteria(String productNo, String tradeDate, String orderNo) {
			this.productNo = productNo;
			this.tradeDate = tradeDate;
			this.orderNo = orderNo;
		}

		public String getProductNo() {
			return productNo;
		}

		public String getTradeDate() {
			return tradeDate;
		}

		public String getOrderNo() {
			return orderNo;
		}
	}
	public String toString() {
		return com.alibaba.fastjson.JSON.toJSONString(this);
	}
}
