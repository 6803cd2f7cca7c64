/*
 * Carries one amount calculation result that JAXB binds from the attributes of a
 * SimpleAmtCalResult element: product identifiers, the loan term and two amounts. JAXB uses field
 * access, so it reads and writes the fields directly, and the getters and setters simply pass
 * values through for application code.
 */
package com.seldetia.api.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "SimpleAmtCalResult")
public class SimpleAmtCalResult {
    @XmlAttribute(name = "PrimaryProduct")
    protected String primaryProduct;
    @XmlAttribute(name = "ProductCode")
    protected String productCode;
    /**
     * The loan term is kept as text, so binding does no numeric parsing or range check on it.
     */
    @XmlAttribute(name = "Loanterm")
    protected String loanterm;
    /**
     * Amounts are boxed Doubles and stay null when the attribute is absent, so unboxing them
     * without a check throws NullPointerException.
     */
    @XmlAttribute(name = "LoanAmt")
    protected Double loanAmt;
    @XmlAttribute(name = "MaxLoanAmt")
    protected Double maxLoanAmt;

    public String getPrimaryProduct() {
        return primaryProduct;
    }

    public void setPrimaryProduct(String primaryProduct) {
        this.primaryProduct = primaryProduct;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getLoanterm() {
        return loanterm;
    }

    public void setLoanterm(String loanterm) {
        this.loanterm = loanterm;
    }

    public Double getLoanAmt() {
        return loanAmt;
    }

    public void setLoanAmt(Double loanAmt) {
        this.loanAmt = loanAmt;
    }

    public Double getMaxLoanAmt() {
        return maxLoanAmt;
    }

    public void setMaxLoanAmt(Double maxLoanAmt) {
        this.maxLoanAmt = maxLoanAmt;
    }
}
