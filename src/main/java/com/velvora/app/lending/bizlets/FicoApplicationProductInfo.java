/*
 * Plain holder for the product part of a repeat-loan application, with one getter and one setter
 * per field that store and return values unchanged and without checks.
 */
package com.velvora.app.lending.bizlets;

/**
 * 复贷申请产品信息表
 *
 */
public class FicoApplicationProductInfo {
    
	/**
	 * 主打产品
	 */
    private String PrimaryProduct;
    /**
     * 子产品
     */
    private String Productid;
    /**
     * 贷款期限
     */
    private int Loanterm;
    /**
     * 申请金额
     */
    private double Businesssum;
    /**
     * 客户标签
     */
    private String CreCustomerType;
    /**
     * 手续费率
     */
    private double ServiceRates;
    /**
     * 间联人费率
     */
    private double PartnerRates;
    
    public String getPrimaryProduct() {
		return PrimaryProduct;
	}
	public void setPrimaryProduct(String primaryProduct) {
		PrimaryProduct = primaryProduct;
	}
	public String getProductid() {
		return Productid;
	}
	public void setProductid(String productid) {
		Productid = productid;
	}
	/**
	 * The term is an int, so a term that was never set reads as 0 rather than null.
	 */
	public int getLoanterm() {
		return Loanterm;
	}
	public void setLoanterm(int loanterm) {
		Loanterm = loanterm;
	}
	/**
	 * The amount and both rates are primitive doubles. When never set they read as 0.0, which
	 * cannot be told apart from an explicit zero.
	 */
	public double getBusinesssum() {
		return Businesssum;
	}
	public void setBusinesssum(double businesssum) {
		Businesssum = businesssum;
	}
	
	
	public String getCreCustomerType() {
		return CreCustomerType;
	}
	public void setCreCustomerType(String creCustomerType) {
		CreCustomerType = creCustomerType;
	}
	/**
	 * Rates are stored exactly as given, and nothing here limits their range or scale.
	 */
	public double getServiceRates() {
		return ServiceRates;
	}
	public void setServiceRates(double serviceRates) {
		ServiceRates = serviceRates;
	}
	public double getPartnerRates() {
		return PartnerRates;
	}
	public void setPartnerRates(double partnerRates) {
		PartnerRates = partnerRates;
	}
	
}
