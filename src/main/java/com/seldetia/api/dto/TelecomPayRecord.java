/*
 * Binds the TelecomPayRecord XML element for JAXB. Every value travels as an attribute of that
 * element and is held in a field with a plain getter and setter. JAXB reads and writes the fields
 * directly, so the accessors play no part in the XML mapping. An attribute missing from the input
 * leaves its field null.
 */
package com.seldetia.api.dto;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Field access makes JAXB use the annotated fields rather than the accessors, and the empty type
 * name makes the element's schema type anonymous.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "TelecomPayRecord")
public class TelecomPayRecord {

    @XmlAttribute(name = "SerialNumber")
    protected String serialNumber;
    @XmlAttribute(name = "TelecomOperators")
    protected String telecomOperators;
    @XmlAttribute(name = "BusinessType")
    protected String businessType;
    /**
     * Marked as xs:date, so the calendar is written in date form without a time part.
     */
    @XmlAttribute(name = "OpenDate")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar openDate;
    @XmlAttribute(name = "PayStatus")
    protected String payStatus;
    @XmlAttribute(name = "OweAmt")
    protected Double oweAmt;
    /**
     * Held as an unbounded whole number rather than a primitive, so it can also be null when the
     * attribute is absent.
     */
    @XmlAttribute(name = "OweMth")
    protected BigInteger oweMth;
    @XmlAttribute(name = "PaymentStatusM24")
    protected String paymentStatusM24;
    /**
     * Kept as free text, so unlike OpenDate no date parsing or formatting is applied to it.
     */
    @XmlAttribute(name = "BillDate")
    protected String billDate;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String value) {
        this.serialNumber = value;
    }

    public String getTelecomOperators() {
        return telecomOperators;
    }

    public void setTelecomOperators(String value) {
        this.telecomOperators = value;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String value) {
        this.businessType = value;
    }

    public XMLGregorianCalendar getOpenDate() {
        return openDate;
    }

    public void setOpenDate(XMLGregorianCalendar value) {
        this.openDate = value;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(String value) {
        this.payStatus = value;
    }

    public Double getOweAmt() {
        return oweAmt;
    }

    public void setOweAmt(Double value) {
        this.oweAmt = value;
    }

    public BigInteger getOweMth() {
        return oweMth;
    }

    public void setOweMth(BigInteger value) {
        this.oweMth = value;
    }

    public String getPaymentStatusM24() {
        return paymentStatusM24;
    }

    public void setPaymentStatusM24(String value) {
        this.paymentStatusM24 = value;
    }

    public String getBillDate() {
        return billDate;
    }

    public void setBillDate(String value) {
        this.billDate = value;
    }

}
