package com.seldetia.api.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="ReportNumber" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="QueryTime" type="{http://www.w3.org/2001/XMLSchema}date" />
 *       &lt;attribute name="ReportTime" type="{http://www.w3.org/2001/XMLSchema}date" />
 *       &lt;attribute name="Name" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="CertificateType" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="CertificateNumber" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="QueryReason" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="QueryOperator" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "CreditReportOverview")
public class CreditReportOverview {

    /**
     * Field access means JAXB binds these fields directly, so the attribute names in the
     * annotations are the contract and the accessors serve only Java callers. Any attribute
     * missing from the input leaves its field null.
     */
    @XmlAttribute(name = "ReportNumber")
    protected String reportNumber;
    @XmlAttribute(name = "QueryTime")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar queryTime;
    /**
     * Held separately from QueryTime. Nothing here orders the two or checks that one precedes the
     * other.
     */
    @XmlAttribute(name = "ReportTime")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar reportTime;
    @XmlAttribute(name = "Name")
    protected String name;
    @XmlAttribute(name = "CertificateType")
    protected String certificateType;
    /**
     * Stored and written as plain text. No length or format check is made, nor any check against
     * CertificateType.
     */
    @XmlAttribute(name = "CertificateNumber")
    protected String certificateNumber;
    @XmlAttribute(name = "QueryReason")
    protected String queryReason;
    @XmlAttribute(name = "QueryOperator")
    protected String queryOperator;

    /**
     * Gets the value of the reportNumber property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getReportNumber() {
        return reportNumber;
    }

    /**
     * Sets the value of the reportNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setReportNumber(String value) {
        // Passing null drops ReportNumber from the next marshal instead of writing an empty
        // attribute.
        this.reportNumber = value;
    }

    /**
     * Gets the value of the queryTime property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getQueryTime() {
        // Returns the stored calendar, not a copy. XMLGregorianCalendar is mutable, so changing
        // the returned object changes this report's value too.
        return queryTime;
    }

    /**
     * Sets the value of the queryTime property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setQueryTime(XMLGregorianCalendar value) {
        // Keeps the caller's calendar reference, so later changes the caller makes to it show up
        // here and in the next marshal.
        this.queryTime = value;
    }

    /**
     * Gets the value of the reportTime property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getReportTime() {
        return reportTime;
    }

    /**
     * Sets the value of the reportTime property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setReportTime(XMLGregorianCalendar value) {
        this.reportTime = value;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the certificateType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCertificateType() {
        return certificateType;
    }

    /**
     * Sets the value of the certificateType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCertificateType(String value) {
        this.certificateType = value;
    }

    /**
     * Gets the value of the certificateNumber property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCertificateNumber() {
        return certificateNumber;
    }

    /**
     * Sets the value of the certificateNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCertificateNumber(String value) {
        this.certificateNumber = value;
    }

    /**
     * Gets the value of the queryReason property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getQueryReason() {
        return queryReason;
    }

    /**
     * Sets the value of the queryReason property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setQueryReason(String value) {
        this.queryReason = value;
    }

    /**
     * Gets the value of the queryOperator property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getQueryOperator() {
        return queryOperator;
    }

    /**
     * Sets the value of the queryOperator property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setQueryOperator(String value) {
        this.queryOperator = value;
    }

}
