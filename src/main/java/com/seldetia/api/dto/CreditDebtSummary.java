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
 *       &lt;attribute name="NslCorpOrgNum" type="{http://www.w3.org/2001/XMLSchema}integer" />
 *       &lt;attribute name="NslOrgNum" type="{http://www.w3.org/2001/XMLSchema}integer" />
 *       &lt;attribute name="NslNum" type="{http://www.w3.org/2001/XMLSchema}integer" />
 *       &lt;attribute name="NslTotalContractAmt" type="{http://www.w3.org/2001/XMLSchema}double" />
 *       &lt;attribute name="NslBalance" type="{http://www.w3.org/2001/XMLSchema}double" />
 *       &lt;attribute name="NslAvgPaymentM6" type="{http://www.w3.org/2001/XMLSchema}double" />
 *       &lt;attribute name="NcccCorpOrgNum" type="{http://www.w3.org/2001/XMLSchema}integer" />
 *       &lt;attribute name="NcccIssuerOrgNum" type="{http://www.w3.org/2001/XMLSchema}integer" />
 *       &lt;attribute name="NcccAccountNum" type="{http://www.w3.org/2001/XMLSchema}integer" />
 *       &lt;attribute name="NcccTotalCreditLimit" type="{http://www.w3.org/2001/XMLSchema}double" />
 *       &lt;attribute name="NcccMaxCreditLimit" type="{http://www.w3.org/2001/XMLSchema}double" />
 *       &lt;attribute name="NcccMinCreditLimit" type="{http://www.w3.org/2001/XMLSchema}double" />
 *       &lt;attribute name="NcccUsedLimit" type="{http://www.w3.org/2001/XMLSchema}double" />
 *       &lt;attribute name="NcccAvgUsedLimitM6" type="{http://www.w3.org/2001/XMLSchema}double" />
 *       &lt;attribute name="NcqccCorpOrgNum" type="{http://www.w3.org/2001/XMLSchema}integer" />
 *       &lt;attribute name="NcqccIssuerOrgNum" type="{http://www.w3.org/2001/XMLSchema}integer" />
 *       &lt;attribute name="NcqccAccountNum" type="{http://www.w3.org/2001/XMLSchema}integer" />
 *       &lt;attribute name="NcqccTotalCreditLimit" type="{http://www.w3.org/2001/XMLSchema}double" />
 *       &lt;attribute name="NcqccMaxCreditLimit" type="{http://www.w3.org/2001/XMLSchema}double" />
 *       &lt;attribute name="NcqccMinCreditLimit" type="{http://www.w3.org/2001/XMLSchema}double" />
 *       &lt;attribute name="NcqccOverdraftAmt" type="{http://www.w3.org/2001/XMLSchema}double" />
 *       &lt;attribute name="NcqccAvgOverdraftAmtM6" type="{http://www.w3.org/2001/XMLSchema}double" />
 *       &lt;attribute name="FgNum" type="{http://www.w3.org/2001/XMLSchema}integer" />
 *       &lt;attribute name="FgAmt" type="{http://www.w3.org/2001/XMLSchema}double" />
 *       &lt;attribute name="FgBalance" type="{http://www.w3.org/2001/XMLSchema}double" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "CreditDebtSummary")
public class CreditDebtSummary {

    /**
     * With field access, JAXB reads and writes these fields directly and bypasses the accessors
     * below, so the XML name is the string in each annotation, not the field or method name. Every
     * field is a boxed type. An attribute missing from the input stays null, and a null field is
     * left out of the output rather than written as zero or empty.
     */
    @XmlAttribute(name = "NslCorpOrgNum")
    protected BigInteger nslCorpOrgNum;
    @XmlAttribute(name = "NslOrgNum")
    protected BigInteger nslOrgNum;
    /**
     * Counts are BigInteger because xs:integer has no bounds, so parsing never overflows.
     * Converting with intValue() keeps only the low 32 bits, while intValueExact() throws instead.
     */
    @XmlAttribute(name = "NslNum")
    protected BigInteger nslNum;
    /**
     * Amounts are Double, a binary floating-point type: 0.1 + 0.2 gives 0.30000000000000004.
     * Totals built by adding these values can be off in the last digits, and exact equality checks
     * on them are unreliable.
     */
    @XmlAttribute(name = "NslTotalContractAmt")
    protected Double nslTotalContractAmt;
    @XmlAttribute(name = "NslBalance")
    protected Double nslBalance;
    @XmlAttribute(name = "NslAvgPaymentM6")
    protected Double nslAvgPaymentM6;
    @XmlAttribute(name = "NcccCorpOrgNum")
    protected BigInteger ncccCorpOrgNum;
    @XmlAttribute(name = "NcccIssuerOrgNum")
    protected BigInteger ncccIssuerOrgNum;
    @XmlAttribute(name = "NcccAccountNum")
    protected BigInteger ncccAccountNum;
    /**
     * Nothing in this class ties the limit fields to one another. A minimum above the maximum, or
     * a total below either, is stored and written back exactly as given.
     */
    @XmlAttribute(name = "NcccTotalCreditLimit")
    protected Double ncccTotalCreditLimit;
    @XmlAttribute(name = "NcccMaxCreditLimit")
    protected Double ncccMaxCreditLimit;
    @XmlAttribute(name = "NcccMinCreditLimit")
    protected Double ncccMinCreditLimit;
    /**
     * Used limit is likewise not compared with the total limit. Any ratio built from the two must
     * handle a null or zero total, since dividing by a zero double gives Infinity or NaN rather
     * than an exception.
     */
    @XmlAttribute(name = "NcccUsedLimit")
    protected Double ncccUsedLimit;
    @XmlAttribute(name = "NcccAvgUsedLimitM6")
    protected Double ncccAvgUsedLimitM6;
    /**
     * XML attribute names are case-sensitive, so each annotation string must match the input
     * exactly. This group differs from the one above only by its prefix and by carrying overdraft
     * fields in place of used-limit fields.
     */
    @XmlAttribute(name = "NcqccCorpOrgNum")
    protected BigInteger ncqccCorpOrgNum;
    @XmlAttribute(name = "NcqccIssuerOrgNum")
    protected BigInteger ncqccIssuerOrgNum;
    @XmlAttribute(name = "NcqccAccountNum")
    protected BigInteger ncqccAccountNum;
    @XmlAttribute(name = "NcqccTotalCreditLimit")
    protected Double ncqccTotalCreditLimit;
    @XmlAttribute(name = "NcqccMaxCreditLimit")
    protected Double ncqccMaxCreditLimit;
    @XmlAttribute(name = "NcqccMinCreditLimit")
    protected Double ncqccMinCreditLimit;
    @XmlAttribute(name = "NcqccOverdraftAmt")
    protected Double ncqccOverdraftAmt;
    @XmlAttribute(name = "NcqccAvgOverdraftAmtM6")
    protected Double ncqccAvgOverdraftAmtM6;
    /**
     * No relation between FgNum, FgAmt and FgBalance is enforced, so a zero count with a non-zero
     * amount is kept as received.
     */
    @XmlAttribute(name = "FgNum")
    protected BigInteger fgNum;
    @XmlAttribute(name = "FgAmt")
    protected Double fgAmt;
    @XmlAttribute(name = "FgBalance")
    protected Double fgBalance;

    /**
     * Gets the value of the nslCorpOrgNum property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getNslCorpOrgNum() {
        // Returns null when NslCorpOrgNum was absent, so callers must check before calling
        // BigInteger methods on the result. The same holds for every getter in this class.
        return nslCorpOrgNum;
    }

    /**
     * Sets the value of the nslCorpOrgNum property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setNslCorpOrgNum(BigInteger value) {
        // Stores the reference as passed. BigInteger is immutable, so sharing it with the caller
        // cannot change this object later. Passing null drops the attribute on the next marshal.
        this.nslCorpOrgNum = value;
    }

    /**
     * Gets the value of the nslOrgNum property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getNslOrgNum() {
        return nslOrgNum;
    }

    /**
     * Sets the value of the nslOrgNum property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setNslOrgNum(BigInteger value) {
        this.nslOrgNum = value;
    }

    /**
     * Gets the value of the nslNum property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getNslNum() {
        return nslNum;
    }

    /**
     * Sets the value of the nslNum property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setNslNum(BigInteger value) {
        this.nslNum = value;
    }

    /**
     * Gets the value of the nslTotalContractAmt property.
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public Double getNslTotalContractAmt() {
        // Auto-unboxing a null result, as in double d = getNslTotalContractAmt(), throws
        // NullPointerException, so check for null or supply a default first.
        return nslTotalContractAmt;
    }

    /**
     * Sets the value of the nslTotalContractAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setNslTotalContractAmt(Double value) {
        // Double accepts NaN and the infinities, and xs:double has matching lexical forms NaN, INF
        // and -INF, so such values round-trip instead of failing.
        this.nslTotalContractAmt = value;
    }

    /**
     * Gets the value of the nslBalance property.
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public Double getNslBalance() {
        return nslBalance;
    }

    /**
     * Sets the value of the nslBalance property.
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setNslBalance(Double value) {
        this.nslBalance = value;
    }

    /**
     * Gets the value of the nslAvgPaymentM6 property.
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public Double getNslAvgPaymentM6() {
        return nslAvgPaymentM6;
    }

    /**
     * Sets the value of the nslAvgPaymentM6 property.
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setNslAvgPaymentM6(Double value) {
        // Held as a single Double. Nothing here recomputes it from other fields, so it changes
        // only through this setter or through unmarshalling.
        this.nslAvgPaymentM6 = value;
    }

    /**
     * Gets the value of the ncccCorpOrgNum property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getNcccCorpOrgNum() {
        return ncccCorpOrgNum;
    }

    /**
     * Sets the value of the ncccCorpOrgNum property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setNcccCorpOrgNum(BigInteger value) {
        this.ncccCorpOrgNum = value;
    }

    /**
     * Gets the value of the ncccIssuerOrgNum property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getNcccIssuerOrgNum() {
        return ncccIssuerOrgNum;
    }

    /**
     * Sets the value of the ncccIssuerOrgNum property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setNcccIssuerOrgNum(BigInteger value) {
        this.ncccIssuerOrgNum = value;
    }

    /**
     * Gets the value of the ncccAccountNum property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getNcccAccountNum() {
        // Account counts are not checked against zero or against each other, so a negative value
        // from the input is kept.
        return ncccAccountNum;
    }

    /**
     * Sets the value of the ncccAccountNum property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setNcccAccountNum(BigInteger value) {
        this.ncccAccountNum = value;
    }

    /**
     * Gets the value of the ncccTotalCreditLimit property.
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public Double getNcccTotalCreditLimit() {
        return ncccTotalCreditLimit;
    }

    /**
     * Sets the value of the ncccTotalCreditLimit property.
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setNcccTotalCreditLimit(Double value) {
        this.ncccTotalCreditLimit = value;
    }

    /**
     * Gets the value of the ncccMaxCreditLimit property.
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public Double getNcccMaxCreditLimit() {
        return ncccMaxCreditLimit;
    }

    /**
     * Sets the value of the ncccMaxCreditLimit property.
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setNcccMaxCreditLimit(Double value) {
        this.ncccMaxCreditLimit = value;
    }

    /**
     * Gets the value of the ncccMinCreditLimit property.
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public Double getNcccMinCreditLimit() {
        return ncccMinCreditLimit;
    }

    /**
     * Sets the value of the ncccMinCreditLimit property.
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setNcccMinCreditLimit(Double value) {
        this.ncccMinCreditLimit = value;
    }

    /**
     * Gets the value of the ncccUsedLimit property.
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public Double getNcccUsedLimit() {
        return ncccUsedLimit;
    }

    /**
     * Sets the value of the ncccUsedLimit property.
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setNcccUsedLimit(Double value) {
        this.ncccUsedLimit = value;
    }

    /**
     * Gets the value of the ncccAvgUsedLimitM6 property.
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public Double getNcccAvgUsedLimitM6() {
        return ncccAvgUsedLimitM6;
    }

    /**
     * Sets the value of the ncccAvgUsedLimitM6 property.
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setNcccAvgUsedLimitM6(Double value) {
        this.ncccAvgUsedLimitM6 = value;
    }

    /**
     * Gets the value of the ncqccCorpOrgNum property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getNcqccCorpOrgNum() {
        return ncqccCorpOrgNum;
    }

    /**
     * Sets the value of the ncqccCorpOrgNum property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setNcqccCorpOrgNum(BigInteger value) {
        this.ncqccCorpOrgNum = value;
    }

    /**
     * Gets the value of the ncqccIssuerOrgNum property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getNcqccIssuerOrgNum() {
        return ncqccIssuerOrgNum;
    }

    /**
     * Sets the value of the ncqccIssuerOrgNum property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setNcqccIssuerOrgNum(BigInteger value) {
        this.ncqccIssuerOrgNum = value;
    }

    /**
     * Gets the value of the ncqccAccountNum property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getNcqccAccountNum() {
        return ncqccAccountNum;
    }

    /**
     * Sets the value of the ncqccAccountNum property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setNcqccAccountNum(BigInteger value) {
        this.ncqccAccountNum = value;
    }

    /**
     * Gets the value of the ncqccTotalCreditLimit property.
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public Double getNcqccTotalCreditLimit() {
        return ncqccTotalCreditLimit;
    }

    /**
     * Sets the value of the ncqccTotalCreditLimit property.
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setNcqccTotalCreditLimit(Double value) {
        this.ncqccTotalCreditLimit = value;
    }

    /**
     * Gets the value of the ncqccMaxCreditLimit property.
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public Double getNcqccMaxCreditLimit() {
        return ncqccMaxCreditLimit;
    }

    /**
     * Sets the value of the ncqccMaxCreditLimit property.
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setNcqccMaxCreditLimit(Double value) {
        this.ncqccMaxCreditLimit = value;
    }

    /**
     * Gets the value of the ncqccMinCreditLimit property.
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public Double getNcqccMinCreditLimit() {
        return ncqccMinCreditLimit;
    }

    /**
     * Sets the value of the ncqccMinCreditLimit property.
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setNcqccMinCreditLimit(Double value) {
        this.ncqccMinCreditLimit = value;
    }

    /**
     * Gets the value of the ncqccOverdraftAmt property.
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public Double getNcqccOverdraftAmt() {
        // Read exactly as sent; a negative overdraft is neither rejected nor clamped to zero.
        return ncqccOverdraftAmt;
    }

    /**
     * Sets the value of the ncqccOverdraftAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setNcqccOverdraftAmt(Double value) {
        this.ncqccOverdraftAmt = value;
    }

    /**
     * Gets the value of the ncqccAvgOverdraftAmtM6 property.
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public Double getNcqccAvgOverdraftAmtM6() {
        return ncqccAvgOverdraftAmtM6;
    }

    /**
     * Sets the value of the ncqccAvgOverdraftAmtM6 property.
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setNcqccAvgOverdraftAmtM6(Double value) {
        this.ncqccAvgOverdraftAmtM6 = value;
    }

    /**
     * Gets the value of the fgNum property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getFgNum() {
        // A null here means the attribute was missing, which differs from an explicit zero. Keep
        // that distinction when mapping to primitives.
        return fgNum;
    }

    /**
     * Sets the value of the fgNum property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setFgNum(BigInteger value) {
        this.fgNum = value;
    }

    /**
     * Gets the value of the fgAmt property.
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public Double getFgAmt() {
        return fgAmt;
    }

    /**
     * Sets the value of the fgAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setFgAmt(Double value) {
        this.fgAmt = value;
    }

    /**
     * Gets the value of the fgBalance property.
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public Double getFgBalance() {
        return fgBalance;
    }

    /**
     * Sets the value of the fgBalance property.
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setFgBalance(Double value) {
        // Setting null removes FgBalance from the next marshalled output, while setting 0.0 writes
        // it as an explicit zero.
        this.fgBalance = value;
    }

}
