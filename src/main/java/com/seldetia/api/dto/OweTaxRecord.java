package com.seldetia.api.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * JAXB binds the fields, not these accessors, and the attribute names in the annotations are what
 * appear in the XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "OweTaxRecord")
public class OweTaxRecord {

    @XmlAttribute(name = "SerialNumber")
    protected String serialNumber;
    @XmlAttribute(name = "OrgName")
    protected String orgName;
    /**
     * The amount is a Double. It is null when the attribute is absent and is not an exact decimal,
     * so 0.1 is stored as the nearest binary value.
     */
    @XmlAttribute(name = "OweTaxAmt")
    protected Double oweTaxAmt;
    /**
     * Bound as xs:date, so the value carries a calendar date without a time of day.
     */
    @XmlAttribute(name = "OweTaxDate")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar oweTaxDate;

    /**
     * 获取serialNumber属性的值。
     *
     * @return possible object is
     * {@link String }
     */
    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * 设置serialNumber属性的值。
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setSerialNumber(String value) {
        this.serialNumber = value;
    }

    /**
     * 获取orgName属性的值。
     *
     * @return possible object is
     * {@link String }
     */
    public String getOrgName() {
        return orgName;
    }

    /**
     * 设置orgName属性的值。
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setOrgName(String value) {
        this.orgName = value;
    }

    /**
     * 获取oweTaxAmt属性的值。
     *
     * @return possible object is
     * {@link Double }
     */
    public Double getOweTaxAmt() {
        return oweTaxAmt;
    }

    /**
     * 设置oweTaxAmt属性的值。
     *
     * @param value allowed object is
     *              {@link Double }
     */
    public void setOweTaxAmt(Double value) {
        this.oweTaxAmt = value;
    }

    /**
     * 获取oweTaxDate属性的值。
     *
     * @return possible object is
     * {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getOweTaxDate() {
        return oweTaxDate;
    }

    /**
     * 设置oweTaxDate属性的值。
     *
     * @param value allowed object is
     *              {@link XMLGregorianCalendar }
     */
    public void setOweTaxDate(XMLGregorianCalendar value) {
        this.oweTaxDate = value;
    }

}
