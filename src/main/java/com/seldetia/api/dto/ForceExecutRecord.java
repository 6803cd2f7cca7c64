/*
 * Binds one ForceExecutRecord element whose data sit entirely in attributes. They are text values
 * for the serial number, court, case reason, closure type, case status and two enforcement
 * objects, plus two amounts and two dates. JAXB reads and writes the fields directly, so the
 * accessors below serve only Java callers. Any attribute left null is omitted from the XML.
 * Nothing here checks that the dates or amounts agree with each other.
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
@XmlRootElement(name = "ForceExecutRecord")
public class ForceExecutRecord {

    @XmlAttribute(name = "SerialNumber")
    protected String serialNumber;
    @XmlAttribute(name = "Court")
    protected String court;
    @XmlAttribute(name = "CaseReason")
    protected String caseReason;
    /**
     * Both dates in this class use the date schema type, so only the year, month, day and any
     * timezone of the calendar reach the XML, never a time of day.
     */
    @XmlAttribute(name = "FilingDate")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar filingDate;
    @XmlAttribute(name = "ClosedType")
    protected String closedType;
    @XmlAttribute(name = "CaseStatus")
    protected String caseStatus;
    /**
     * When unset, the closing date is simply absent from the output rather than written empty,
     * like every attribute here.
     */
    @XmlAttribute(name = "ClosedDate")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar closedDate;
    @XmlAttribute(name = "EnforceObject")
    protected String enforceObject;
    /**
     * Amounts are boxed Double so that an absent attribute reads back as null rather than 0.0.
     * Each amount is stored separately from the String field before it, and nothing here links the
     * two.
     */
    @XmlAttribute(name = "EnforceObjtAmt")
    protected Double enforceObjtAmt;
    @XmlAttribute(name = "AlrEnforceObject")
    protected String alrEnforceObject;
    @XmlAttribute(name = "AlrEnforceObjAmt")
    protected Double alrEnforceObjAmt;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String value) {
        this.serialNumber = value;
    }

    public String getCourt() {
        return court;
    }

    public void setCourt(String value) {
        this.court = value;
    }

    public String getCaseReason() {
        return caseReason;
    }

    public void setCaseReason(String value) {
        this.caseReason = value;
    }

    public XMLGregorianCalendar getFilingDate() {
        return filingDate;
    }

    public void setFilingDate(XMLGregorianCalendar value) {
        this.filingDate = value;
    }

    public String getClosedType() {
        return closedType;
    }

    public void setClosedType(String value) {
        this.closedType = value;
    }

    public String getCaseStatus() {
        return caseStatus;
    }

    public void setCaseStatus(String value) {
        this.caseStatus = value;
    }

    public XMLGregorianCalendar getClosedDate() {
        return closedDate;
    }

    public void setClosedDate(XMLGregorianCalendar value) {
        this.closedDate = value;
    }

    public String getEnforceObject() {
        return enforceObject;
    }

    public void setEnforceObject(String value) {
        this.enforceObject = value;
    }

    public Double getEnforceObjtAmt() {
        return enforceObjtAmt;
    }

    public void setEnforceObjtAmt(Double value) {
        this.enforceObjtAmt = value;
    }

    public String getAlrEnforceObject() {
        return alrEnforceObject;
    }

    public void setAlrEnforceObject(String value) {
        this.alrEnforceObject = value;
    }

    public Double getAlrEnforceObjAmt() {
        return alrEnforceObjAmt;
    }

    public void setAlrEnforceObjAmt(Double value) {
        this.alrEnforceObjAmt = value;
    }

}
