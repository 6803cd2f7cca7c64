/*
 * Maps a CivilJudgementRecord element, made up only of attributes, through JAXB field access with
 * plain accessors. The text fields such as court and caseReason are free Strings. The two dates
 * are XMLGregorianCalendar values typed as xs:date, and the amount is a boxed Double. A missing
 * attribute leaves its field null, and a null field is not written on output.
 */
package com.seldetia.api.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * 说明：对应于XSD中的复杂节点
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "CivilJudgementRecord")
public class CivilJudgementRecord {
   
    @XmlAttribute(name = "SerialNumber")
    protected String serialNumber;
    @XmlAttribute(name = "Court")
    protected String court;
    @XmlAttribute(name = "CaseReason")
    protected String caseReason;
    /**
     * The filing and effective dates are stored separately with no ordering check, so an effective
     * date earlier than the filing date is kept exactly as given.
     */
    @XmlAttribute(name = "FilingDate")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar filingDate;
    /**
     * closedType and caseResult are plain Strings, so any code value passes through unchecked.
     */
    @XmlAttribute(name = "ClosedType")
    protected String closedType;
    @XmlAttribute(name = "CaseResult")
    protected String caseResult;
    @XmlAttribute(name = "CaseEffectiveDate")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar caseEffectiveDate;
    /**
     * suitObject and suitObjectAmt are bound independently, so either one can be present while the
     * other is null.
     */
    @XmlAttribute(name = "SuitObject")
    protected String suitObject;
    @XmlAttribute(name = "SuitObjectAmt")
    protected Double suitObjectAmt;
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
    /**
     * The getter returns the stored mutable calendar itself, so changes made by a caller show up
     * in this record and in later marshalling.
     */
    public XMLGregorianCalendar getFilingDate() {
        return filingDate;
    }
    /**
     * Passing null clears the FilingDate attribute from the output instead of writing an empty
     * value.
     */
    public void setFilingDate(XMLGregorianCalendar value) {
        this.filingDate = value;
    }
    public String getClosedType() {
        return closedType;
    }
    public void setClosedType(String value) {
        this.closedType = value;
    }
    public String getCaseResult() {
        return caseResult;
    }
    public void setCaseResult(String value) {
        this.caseResult = value;
    }
    public XMLGregorianCalendar getCaseEffectiveDate() {
        return caseEffectiveDate;
    }
    public void setCaseEffectiveDate(XMLGregorianCalendar value) {
        this.caseEffectiveDate = value;
    }
    public String getSuitObject() {
        return suitObject;
    }
    public void setSuitObject(String value) {
        this.suitObject = value;
    }
    public Double getSuitObjectAmt() {
        return suitObjectAmt;
    }
    public void setSuitObjectAmt(Double value) {
        this.suitObjectAmt = value;
    }
    
    
}
