package com.seldetia.api.dto;

import java.math.BigInteger;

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
 *       &lt;attribute name="HouseLoanNum" type="{http://www.w3.org/2001/XMLSchema}integer" />
 *       &lt;attribute name="OtherLoanNum" type="{http://www.w3.org/2001/XMLSchema}integer" />
 *       &lt;attribute name="FirstLoanOpenMonth" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="CcAccountNum" type="{http://www.w3.org/2001/XMLSchema}integer" />
 *       &lt;attribute name="FirstCcIssuerMonth" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="QccAccountNum" type="{http://www.w3.org/2001/XMLSchema}integer" />
 *       &lt;attribute name="FirstQccIssuerMonth" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="StatementNum" type="{http://www.w3.org/2001/XMLSchema}integer" />
 *       &lt;attribute name="DissentNum" type="{http://www.w3.org/2001/XMLSchema}integer" />
 *       &lt;attribute name="Score" type="{http://www.w3.org/2001/XMLSchema}double" />
 *       &lt;attribute name="Month" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "CreditTip")
public class CreditTip {

    /**
     * JAXB binds these fields directly through field access. The annotation strings are the
     * attribute names on the wire, and any attribute missing from the input leaves its field null.
     */
    @XmlAttribute(name = "HouseLoanNum")
    protected BigInteger houseLoanNum;
    /**
     * Counts use BigInteger because xs:integer is unbounded. A count outside int range would lose
     * high bits through intValue(), while intValueExact() throws.
     */
    @XmlAttribute(name = "OtherLoanNum")
    protected BigInteger otherLoanNum;
    /**
     * Month values are kept as the raw attribute text with no parsing. Comparing them as strings
     * orders them correctly only if all share one zero-padded format.
     */
    @XmlAttribute(name = "FirstLoanOpenMonth")
    protected String firstLoanOpenMonth;
    @XmlAttribute(name = "CcAccountNum")
    protected BigInteger ccAccountNum;
    @XmlAttribute(name = "FirstCcIssuerMonth")
    protected String firstCcIssuerMonth;
    @XmlAttribute(name = "QccAccountNum")
    protected BigInteger qccAccountNum;
    @XmlAttribute(name = "FirstQccIssuerMonth")
    protected String firstQccIssuerMonth;
    /**
     * No rule ties these counts to each other or to zero, so whatever the input carries is kept.
     */
    @XmlAttribute(name = "StatementNum")
    protected BigInteger statementNum;
    @XmlAttribute(name = "DissentNum")
    protected BigInteger dissentNum;
    /**
     * Score is a nullable Double with no range limit here. NaN or an infinity written as xs:double
     * text is accepted.
     */
    @XmlAttribute(name = "Score")
    protected Double score;
    /**
     * Month is a free String as well and is not linked to the month fields above.
     */
    @XmlAttribute(name = "Month")
    protected String month;

    /**
     * Gets the value of the houseLoanNum property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getHouseLoanNum() {
        // Null when HouseLoanNum was absent, so callers must check before calling methods on the
        // result.
        return houseLoanNum;
    }

    /**
     * Sets the value of the houseLoanNum property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setHouseLoanNum(BigInteger value) {
        // Keeps the reference. BigInteger is immutable, so the caller cannot change it afterwards.
        // Null drops the attribute from the next marshal.
        this.houseLoanNum = value;
    }

    /**
     * Gets the value of the otherLoanNum property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getOtherLoanNum() {
        return otherLoanNum;
    }

    /**
     * Sets the value of the otherLoanNum property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setOtherLoanNum(BigInteger value) {
        this.otherLoanNum = value;
    }

    /**
     * Gets the value of the firstLoanOpenMonth property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFirstLoanOpenMonth() {
        return firstLoanOpenMonth;
    }

    /**
     * Sets the value of the firstLoanOpenMonth property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFirstLoanOpenMonth(String value) {
        this.firstLoanOpenMonth = value;
    }

    /**
     * Gets the value of the ccAccountNum property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getCcAccountNum() {
        return ccAccountNum;
    }

    /**
     * Sets the value of the ccAccountNum property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setCcAccountNum(BigInteger value) {
        this.ccAccountNum = value;
    }

    /**
     * Gets the value of the firstCcIssuerMonth property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFirstCcIssuerMonth() {
        return firstCcIssuerMonth;
    }

    /**
     * Sets the value of the firstCcIssuerMonth property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFirstCcIssuerMonth(String value) {
        this.firstCcIssuerMonth = value;
    }

    /**
     * Gets the value of the qccAccountNum property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getQccAccountNum() {
        return qccAccountNum;
    }

    /**
     * Sets the value of the qccAccountNum property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setQccAccountNum(BigInteger value) {
        this.qccAccountNum = value;
    }

    /**
     * Gets the value of the firstQccIssuerMonth property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFirstQccIssuerMonth() {
        return firstQccIssuerMonth;
    }

    /**
     * Sets the value of the firstQccIssuerMonth property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFirstQccIssuerMonth(String value) {
        this.firstQccIssuerMonth = value;
    }

    /**
     * Gets the value of the statementNum property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getStatementNum() {
        return statementNum;
    }

    /**
     * Sets the value of the statementNum property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setStatementNum(BigInteger value) {
        this.statementNum = value;
    }

    /**
     * Gets the value of the dissentNum property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getDissentNum() {
        return dissentNum;
    }

    /**
     * Sets the value of the dissentNum property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setDissentNum(BigInteger value) {
        this.dissentNum = value;
    }

    /**
     * Gets the value of the score property.
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public Double getScore() {
        // Unboxing a null Score, as in double s = getScore(), throws NullPointerException.
        return score;
    }

    /**
     * Sets the value of the score property.
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setScore(Double value) {
        // Compare scores with Double.compare or a tolerance rather than ==. Two Double objects
        // with equal values can be different references, and == on them tests identity.
        this.score = value;
    }

    /**
     * Gets the value of the month property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMonth() {
        return month;
    }

    /**
     * Sets the value of the month property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMonth(String value) {
        this.month = value;
    }

}
