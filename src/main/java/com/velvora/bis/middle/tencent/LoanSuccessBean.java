/*
 * Carries the data of a successful loan disbursement, split between fields of the business object,
 * namely serial numbers and account, and extra loan terms such as currency, amounts and dates.
 * Every value, amounts and dates included, is kept as a string with no parsing or checking, so its
 * format is whatever the caller supplies, and each starts as null.
 */
package com.velvora.bis.middle.tencent;

public class LoanSuccessBean {
	
	
	//以下为BO的字段
	private String serialno;//流水号
	private String tencentserialno;//腾讯流水号
	private String tencentaccount;//腾讯账号
	
	
	//以下为BO之外的字段
	private String currency;//贷款币种
	/**
	 * Amounts are strings, so they must be parsed before any arithmetic; compared as strings, 100
	 * would sort before 99.
	 */
	private String businesssum;//放款总金额
	private String putoutdate;//贷款支用日期(放款日期)
	private String maturitydate;//到期日
	private String begindate;//起息日
	/**
	 * This partner share is stored apart from businesssum, and nothing here checks it against that
	 * total.
	 */
	private String businesssumtencent;//放款腾讯合作方金额
	private String monthpay;//每月扣款金额
	
	public String getSerialno() {
		return serialno;
	}
	public void setSerialno(String serialno) {
		this.serialno = serialno;
	}
	public String getTencentserialno() {
		return tencentserialno;
	}
	public void setTencentserialno(String tencentserialno) {
		this.tencentserialno = tencentserialno;
	}
	public String getTencentaccount() {
		return tencentaccount;
	}
	public void setTencentaccount(String tencentaccount) {
		this.tencentaccount = tencentaccount;
	}
	public String getCurrency() {
		return currency;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public String getPutoutdate() {
		return putoutdate;
	}
	public void setPutoutdate(String putoutdate) {
		this.putoutdate = putoutdate;
	}
	public String getMaturitydate() {
		return maturitydate;
	}
	public void setMaturitydate(String maturitydate) {
		this.maturitydate = maturitydate;
	}
	public String getBegindate() {
		return begindate;
	}
	public void setBegindate(String begindate) {
		this.begindate = begindate;
	}
	public String getBusinesssum() {
		return businesssum;
	}
	public void setBusinesssum(String businesssum) {
		this.businesssum = businesssum;
	}
	public String getBusinesssumtencent() {
		return businesssumtencent;
	}
	public void setBusinesssumtencent(String businesssumtencent) {
		this.businesssumtencent = businesssumtencent;
	}
	public String getMonthpay() {
		return monthpay;
	}
	public void setMonthpay(String monthpay) {
		this.monthpay = monthpay;
	}
	
	
	
	
	
	
}
