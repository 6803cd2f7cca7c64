/*
 * Binds a GuarantorCompensation element carrying a serial number, an organisation name, two dates
 * and two amounts as attributes. JAXB accesses them through the fields, and any null field is left
 * out of the XML.
 */
package com.seldetia.api.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "GuarantorCompensation")
public class GuarantorCompensation {

    @XmlAttribute(name = "SerialNumber")
    protected String serialNumber;
    @XmlAttribute(name = "OrgName")
    protected String orgName;
    /**
     * Both dates in this class use the date schema type, so a time of day set on the calendar is
     * not written.
     */
    @XmlAttribute(name = "RecentCompDate")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar recentCompDate;
    /**
     * Amounts are boxed Double, so an absent attribute reads back as null rather than 0.0; the
     * same applies to Balance.
     */
    @XmlAttribute(name = "TotalCompAmt")
    protected Double totalCompAmt;
    @XmlAttribute(name = "RecentPayDate")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar recentPayDate;
    @XmlAttribute(name = "Balance")
    protected Double balance;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String value) {
        this.serialNumber = value;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String value) {
        this.orgName = value;
    }

    public XMLGregorianCalendar getRecentCompDate() {
        return recentCompDate;
    }

    public void setRecentCompDate(XMLGregorianCalendar value) {
        this.recentCompDate = value;
    }

    public Double getTotalCompAmt() {
        return totalCompAmt;
    }

    public void setTotalCompAmt(Double value) {
        this.totalCompAmt = value;
    }

    public XMLGregorianCalendar getRecentPayDate() {
        return recentPayDate;
    }

    public void setRecentPayDate(XMLGregorianCalendar value) {
        this.recentPayDate = value;
    }

    public Double getBalance() {
        return balance;
    }

    public void setBalance(Double value) {
        this.balance = value;
    }

}
