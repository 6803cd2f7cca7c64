/*
 * Maps one qualification record to a QualificationRecord XML element, with all its data carried in
 * attributes. The three date attributes are held as XMLGregorianCalendar. The class only stores
 * and returns values; nothing is checked or derived.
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
 *
 * 获取执（从）业资格信息
 *
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "QualificationRecord")
public class QualificationRecord {

    /**
     * The serial number is kept as a String, so its text, including any leading zeros, is
     * preserved through a round trip.
     */
    @XmlAttribute(name = "SerialNumber")
    protected String serialNumber;

    @XmlAttribute(name = "QualificationName")
    protected String qualificationName;

    @XmlAttribute(name = "Grade")
    protected String grade;

    @XmlAttribute(name = "ObtainDate")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar obtainDate;

    /**
     * Any of the three dates may be absent and then stays null. Nothing here checks that EndDate
     * or RevokeDate falls after ObtainDate.
     */
    @XmlAttribute(name = "EndDate")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar endDate;

    @XmlAttribute(name = "RevokeDate")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar revokeDate;

    /**
     * OrgName and Area are free text and are stored exactly as received.
     */
    @XmlAttribute(name = "OrgName")
    protected String orgName;

    @XmlAttribute(name = "Area")
    protected String area;


    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getQualificationName() {
        return qualificationName;
    }

    public void setQualificationName(String qualificationName) {
        this.qualificationName = qualificationName;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public XMLGregorianCalendar getObtainDate() {
        return obtainDate;
    }

    public void setObtainDate(XMLGregorianCalendar obtainDate) {
        this.obtainDate = obtainDate;
    }

    public XMLGregorianCalendar getEndDate() {
        return endDate;
    }

    public void setEndDate(XMLGregorianCalendar endDate) {
        this.endDate = endDate;
    }

    public XMLGregorianCalendar getRevokeDate() {
        return revokeDate;
    }

    public void setRevokeDate(XMLGregorianCalendar revokeDate) {
        this.revokeDate = revokeDate;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }
}
