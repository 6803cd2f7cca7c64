package com.seldetia.api.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 申请人结果信息
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "ApplicantResult")
public class ApplicantResult {
    /**
     * This field has no annotation but is still bound under FIELD access, as a child element named
     * serialno; all other fields are attributes. JAXB reads and writes the fields directly and
     * never calls these accessors.
     */
    protected String serialno;
    @XmlAttribute(name = "ApplicationType")
    protected String applicationType;		//	申请人类型(1主贷人2共贷人3担保人)
    @XmlAttribute(name = "Customername")
    protected String customername;			//	客户姓名
    @XmlAttribute(name = "ID")
    protected String ID;					//	证件号
    /**
     * Every score and level is kept as a String, exactly as the attribute text arrives, and no
     * numeric range is enforced here. A caller that compares scores has to parse them and handle
     * null for an absent attribute.
     */
    @XmlAttribute(name = "RiskScore")
    protected String riskScore;
    @XmlAttribute(name = "RiskLevel")
    protected String riskLevel;
    @XmlAttribute(name = "RefuseReasonCode")
    protected String refuseReasonCode;		//	拒绝原因
    /**
     * CreditScore1 and CreditScore2, like FraudScore1 and FraudScore2, are independent attributes.
     * No rule here ties the second of a pair to the first.
     */
    @XmlAttribute(name = "CreditScore1")
    protected String creditScore1;
    @XmlAttribute(name = "CreditScore2")
    protected String creditScore2;
    @XmlAttribute(name = "FraudScore1")
    protected String fraudScore1;
    @XmlAttribute(name = "FraudScore2")
    protected String fraudScore2;
    /**
     * NewRiskLevel sits alongside RiskLevel, and this class derives neither from the other. Both
     * must be set when both are wanted in the output.
     */
    @XmlAttribute(name = "NewRiskLevel")
    protected String newRiskLevel;
    @XmlAttribute(name = "RiskScoreLevel")
    protected String riskScoreLevel;
    @XmlAttribute(name = "ProductScoreLevel")
    protected String productScoreLevel;

    /**
     * Gets the value of the applicationType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getApplicationType() {
        return applicationType;
    }

    /**
     * Sets the value of the applicationType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setApplicationType(String value) {
        this.applicationType = value;
    }

    /**
     * Gets the value of the customername property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCustomername() {
        return customername;
    }

    /**
     * Sets the value of the customername property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCustomername(String value) {
        this.customername = value;
    }

    /**
     * Gets the value of the ID property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getID() {
        return ID;
    }

    /**
     * Sets the value of the ID property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setID(String value) {
        this.ID = value;
    }

    /**
     * Gets the value of the riskScore property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRiskScore() {
        return riskScore;
    }

    /**
     * Sets the value of the riskScore property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRiskScore(String value) {
        this.riskScore = value;
    }

    /**
     * Gets the value of the riskLevel property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRiskLevel() {
        return riskLevel;
    }

    /**
     * Sets the value of the riskLevel property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRiskLevel(String value) {
        this.riskLevel = value;
    }

    /**
     * Gets the value of the refuseReasonCode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRefuseReasonCode() {
        return refuseReasonCode;
    }

    /**
     * Sets the value of the refuseReasonCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRefuseReasonCode(String value) {
        this.refuseReasonCode = value;
    }

    /**
     * Gets the value of the creditScore1 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCreditScore1() {
        return creditScore1;
    }

    /**
     * Sets the value of the creditScore1 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCreditScore1(String value) {
        this.creditScore1 = value;
    }

    /**
     * Gets the value of the creditScore2 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCreditScore2() {
        return creditScore2;
    }

    /**
     * Sets the value of the creditScore2 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCreditScore2(String value) {
        this.creditScore2 = value;
    }

    /**
     * Gets the value of the fraudScore1 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFraudScore1() {
        return fraudScore1;
    }

    /**
     * Sets the value of the fraudScore1 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFraudScore1(String value) {
        this.fraudScore1 = value;
    }

    /**
     * Gets the value of the fraudScore2 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFraudScore2() {
        return fraudScore2;
    }

    /**
     * Sets the value of the fraudScore2 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFraudScore2(String value) {
        this.fraudScore2 = value;
    }

    /**
     * Gets the value of the newRiskLevel property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNewRiskLevel() {
        return newRiskLevel;
    }

    /**
     * Sets the value of the newRiskLevel property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNewRiskLevel(String value) {
        this.newRiskLevel = value;
    }

    /**
     * Gets the value of the riskScoreLevel property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRiskScoreLevel() {
        return riskScoreLevel;
    }

    /**
     * Sets the value of the riskScoreLevel property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRiskScoreLevel(String value) {
        this.riskScoreLevel = value;
    }

    /**
     * Gets the value of the productScoreLevel property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getProductScoreLevel() {
        return productScoreLevel;
    }

    /**
     * Sets the value of the productScoreLevel property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setProductScoreLevel(String value) {
        this.productScoreLevel = value;
    }

	public String getSerialno() {
		return serialno;
	}

	public void setSerialno(String serialno) {
		this.serialno = serialno;
	}
}
