package com.seldetia.api.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="CrediteaseInfoCon" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="LoanStatus" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="FraudRiskList" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="TotalOverdueTime" type="{http://www.w3.org/2001/XMLSchema}double" />
 *       &lt;attribute name="OM3Time" type="{http://www.w3.org/2001/XMLSchema}double" />
 *       &lt;attribute name="OM6Time" type="{http://www.w3.org/2001/XMLSchema}double" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "CrediteaseInfo")
public class CrediteaseInfo {

    /**
     * Field access means JAXB binds these fields by the annotation names and ignores the
     * accessors. A field stays null when its attribute is absent.
     */
    @XmlAttribute(name = "CrediteaseInfoCon")
    protected String crediteaseInfoCon;
    @XmlAttribute(name = "LoanStatus")
    protected String loanStatus;
    /**
     * Stored as one String; any list structure inside it is not split or checked here.
     */
    @XmlAttribute(name = "FraudRiskList")
    protected String fraudRiskList;
    /**
     * Overdue values are Double. Nothing here relates the total to OM3Time or OM6Time, so a total
     * below either is kept as given.
     */
    @XmlAttribute(name = "TotalOverdueTime")
    protected Double totalOverdueTime;
    /**
     * The field is om3Time while the accessors are getOM3Time and setOM3Time. Under field access
     * that mismatch does not affect the XML. Bean introspection, however, names the property
     * OM3Time, since a name whose first two letters are capitals is not decapitalized.
     */
    @XmlAttribute(name = "OM3Time")
    protected Double om3Time;
    @XmlAttribute(name = "OM6Time")
    protected Double om6Time;

    /**
     * Gets the value of the crediteaseInfoCon property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCrediteaseInfoCon() {
        return crediteaseInfoCon;
    }

    /**
     * Sets the value of the crediteaseInfoCon property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCrediteaseInfoCon(String value) {
        this.crediteaseInfoCon = value;
    }

    /**
     * Gets the value of the loanStatus property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLoanStatus() {
        return loanStatus;
    }

    /**
     * Sets the value of the loanStatus property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLoanStatus(String value) {
        this.loanStatus = value;
    }

    /**
     * Gets the value of the fraudRiskList property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFraudRiskList() {
        return fraudRiskList;
    }

    /**
     * Sets the value of the fraudRiskList property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFraudRiskList(String value) {
        this.fraudRiskList = value;
    }

    /**
     * Gets the value of the totalOverdueTime property.
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public Double getTotalOverdueTime() {
        return totalOverdueTime;
    }

    /**
     * Sets the value of the totalOverdueTime property.
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setTotalOverdueTime(Double value) {
        this.totalOverdueTime = value;
    }

    /**
     * Gets the value of the om3Time property.
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public Double getOM3Time() {
        // Returns null when OM3Time was absent, and unboxing that null to double throws
        // NullPointerException.
        return om3Time;
    }

    /**
     * Sets the value of the om3Time property.
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setOM3Time(Double value) {
        this.om3Time = value;
    }

    /**
     * Gets the value of the om6Time property.
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public Double getOM6Time() {
        return om6Time;
    }

    /**
     * Sets the value of the om6Time property.
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setOM6Time(Double value) {
        this.om6Time = value;
    }

}
