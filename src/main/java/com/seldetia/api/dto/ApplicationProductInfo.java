/*
 * Maps an ApplicationProductInfo element whose data are all attributes, which JAXB field access
 * reads and writes straight into the fields. The accessors are plain pass-throughs for application
 * code. The numeric attributes use boxed Double, so a missing attribute stays null instead of
 * becoming 0.0, and a null value is omitted on output.
 */
package com.seldetia.api.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 说明：对应于XSD中的复杂节点
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "ApplicationProductInfo")
public class ApplicationProductInfo {
   
    @XmlAttribute(name = "PrimaryProduct")
    protected String primaryProduct;
    @XmlAttribute(name = "Productid")
    protected String productid;
    /**
     * Loanterm is kept as text, so no numeric parsing or range check is applied to it.
     */
    @XmlAttribute(name = "Loanterm")
    protected String loanterm;
    /**
     * An attribute value of 1500.5 arrives as the Double 1500.5. Nothing here rounds it, scales
     * it, or compares it with intentionBusinesssum.
     */
    @XmlAttribute(name = "Businesssum")
    protected Double businesssum;
    
    @XmlAttribute(name = "IntentionBusinesssum")
    protected Double intentionBusinesssum;
    
    @XmlAttribute(name = "CreCustomerType")
    protected String creCustomerType;
    /**
     * The rate attributes are stored as given. Nothing here converts between forms such as 0.05
     * and 5, so the meaning of a value is fixed by whoever sends it.
     */
    @XmlAttribute(name = "ServiceRates")
    protected Double serviceRates;
    @XmlAttribute(name = "PartnerRates")
    protected Double partnerRates;
    
    
    
    
    
    public String getPrimaryProduct() {
		return primaryProduct;
	}
	public void setPrimaryProduct(String primaryProduct) {
		this.primaryProduct = primaryProduct;
	}
	public String getProductid() {
		return productid;
	}
	public void setProductid(String productid) {
		this.productid = productid;
	}
	public String getLoanterm() {
		return loanterm;
	}
	public void setLoanterm(String loanterm) {
		this.loanterm = loanterm;
	}
	public Double getBusinesssum() {
		return businesssum;
	}
	public void setBusinesssum(Double businesssum) {
		this.businesssum = businesssum;
	}
	/**
	 * This pair lists the setter before the getter, unlike the other pairs. Method order has no
	 * effect on binding, because JAXB works through the fields.
	 */
	public void setIntentionBusinesssum(Double intentionBusinesssum) {
		this.intentionBusinesssum = intentionBusinesssum;
	}
	public Double getIntentionBusinesssum() {
		return intentionBusinesssum;
	}
	public String getCreCustomerType() {
		return creCustomerType;
	}
	public void setCreCustomerType(String creCustomerType) {
		this.creCustomerType = creCustomerType;
	}
	public Double getServiceRates() {
		return serviceRates;
	}
	public void setServiceRates(Double serviceRates) {
		this.serviceRates = serviceRates;
	}
	public Double getPartnerRates() {
		return partnerRates;
	}
	public void setPartnerRates(Double partnerRates) {
		this.partnerRates = partnerRates;
	}
    
    
}
