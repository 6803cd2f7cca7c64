/*
 * Carries one selected product's risk data as an XML element named ProductSelected, bound by JAXB
 * with field access. Each annotated field maps to an attribute of that element. The rest of the
 * class is plain getters and setters, with no logic or validation between the values.
 */
package com.seldetia.api.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 产品组包风险数据选择
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="")
@XmlRootElement(name = "ProductSelected")
public class ProductSelected {

    protected String serialno;              //流水号


    @XmlAttribute (name = "PrimaryProduct")
    protected String primaryProduct;        //主产品

    @XmlAttribute (name = "ProductCode")
    protected String productCode;           //产品代码

    @XmlAttribute(name = "EntryFlag")
    protected String entryFlag;            //进入标志

    /**
     * The attribute name is Loanterm, with a lowercase t, and JAXB matches it exactly. An input
     * attribute spelled LoanTerm would not bind, and the field would stay null.
     */
    @XmlAttribute(name = "Loanterm")
    protected String loanterm;              //借款期限

    /**
     * This is a boxed Double, so a missing LoanAmt attribute unmarshals to null rather than 0.0.
     * Callers that unbox it must check for null first.
     */
    @XmlAttribute(name = "LoanAmt")
    protected Double loanAmt;                //借款额度

    @XmlAttribute(name = "RiskScoreLevel")
    protected String riskScoreLevel;        //风险评分等级

    @XmlAttribute(name = "NewRiskLevel")
    protected String newRiskLevel;      //调整后的风险等级

    @XmlAttribute(name = "RiskFlag")
    protected String riskFlag;

    /**
     * This is also boxed, and nothing here ties it to loanAmt. A loan amount above maxLoanAmt is
     * stored exactly as given.
     */
    @XmlAttribute(name = "MaxLoanAmt")
    protected Double maxLoanAmt;             //最大借款额度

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

    public String getEntryFlag() {
        return entryFlag;
    }

    public void setEntryFlag(String entryFlag) {
        this.entryFlag = entryFlag;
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


    public String getRiskScoreLevel() {
        return riskScoreLevel;
    }

    public void setRiskScoreLevel(String riskScoreLevel) {
        this.riskScoreLevel = riskScoreLevel;
    }

    public String getSerialno() {
        return serialno;
    }

    public void setSerialno(String serialno) {
        this.serialno = serialno;
    }

    public String getNewRiskLevel() {
        return newRiskLevel;
    }

    public void setNewRiskLevel(String newRiskLevel) {
        this.newRiskLevel = newRiskLevel;
    }

    public String getRiskFlag() {
        return riskFlag;
    }

    public void setRiskFlag(String riskFlag) {
        this.riskFlag = riskFlag;
    }

    public Double getMaxLoanAmt() {
        return maxLoanAmt;
    }

    public void setMaxLoanAmt(Double maxLoanAmt) {
        this.maxLoanAmt = maxLoanAmt;
    }
}
