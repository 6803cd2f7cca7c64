/*
 * Binds one LowInsuranceSuccorRecord XML element whose eight values are all attributes, with no
 * child elements. JAXB fills the fields directly, and the class only stores them, with no checks.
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
 * Field access means the accessors below are bypassed during unmarshalling, so they are for Java
 * callers only.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "LowInsuranceSuccorRecord")
public class LowInsuranceSuccorRecord {

    @XmlAttribute(name = "SerialNumber")
    protected String serialNumber;
    @XmlAttribute(name = "PersonType")
    protected String personType;
    @XmlAttribute(name = "Area")
    protected String area;
    @XmlAttribute(name = "OrgName")
    protected String orgName;
    /**
     * HomeIncome is a Double wrapper, so an absent attribute reads as null rather than 0.0, and a
     * null value is left out when writing.
     */
    @XmlAttribute(name = "HomeIncome")
    protected Double homeIncome;
    /**
     * AppDate, PassDate and UpdateDate all use the xs:date form. The class does not check that
     * they fall in any order relative to each other.
     */
    @XmlAttribute(name = "AppDate")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar appDate;
    @XmlAttribute(name = "PassDate")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar passDate;
    @XmlAttribute(name = "UpdateDate")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar updateDate;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String value) {
        this.serialNumber = value;
    }

    public String getPersonType() {
        return personType;
    }

    public void setPersonType(String value) {
        this.personType = value;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String value) {
        this.area = value;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String value) {
        this.orgName = value;
    }

    public Double getHomeIncome() {
        return homeIncome;
    }

    /**
     * Accepts any value, including null or a negative number, without checking.
     */
    public void setHomeIncome(Double value) {
        this.homeIncome = value;
    }

    public XMLGregorianCalendar getAppDate() {
        return appDate;
    }

    public void setAppDate(XMLGregorianCalendar value) {
        this.appDate = value;
    }

    public XMLGregorianCalendar getPassDate() {
        return passDate;
    }

    public void setPassDate(XMLGregorianCalendar value) {
        this.passDate = value;
    }

    public XMLGregorianCalendar getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(XMLGregorianCalendar value) {
        this.updateDate = value;
    }

}
