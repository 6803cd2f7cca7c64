package com.seldetia.api.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Bound through its fields, not its accessors. Only the names in the annotations decide the XML,
 * so renaming a field or accessor leaves the wire format unchanged, while editing an annotation
 * name changes it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "HouseFundPayRecord")
public class HouseFundPayRecord {
    /**
     * Every property here is an XML attribute, not a child element. A null field is left out when
     * marshalled, and an absent attribute reads back as null.
     */
    @XmlAttribute(name = "Area")
    protected String area;
    /**
     * Declared as xs:date, so the calendar is expected to hold a year-month-day value; an absent
     * attribute leaves it null.
     */
    @XmlAttribute(name = "PayDate")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar payDate;
    /**
     * The month bounds are kept as raw strings, so their format is whatever the sender supplies
     * and is not checked here.
     */
    @XmlAttribute(name = "FirstMth")
    protected String firstMth;
    /**
     * "ToMthh" must stay spelled exactly as it is. Attribute matching is character- and
     * case-exact, and any other spelling leaves this field null on read.
     */
    @XmlAttribute(name = "ToMthh")
    protected String toMthh;
    @XmlAttribute(name = "Status")
    protected String status;
    /**
     * Numeric attributes use Double rather than double, so a missing attribute stays null instead
     * of becoming 0.0. Callers that unbox must check for null first.
     */
    @XmlAttribute(name = "PayMth")
    protected Double payMth;
    @XmlAttribute(name = "OwnPercent")
    protected Double ownPercent;
    /**
     * The same exact-spelling rule applies to "ComanyPercent"; the field and accessors keep that
     * spelling too.
     */
    @XmlAttribute(name = "ComanyPercent")
    protected Double comanyPercent;
    @XmlAttribute(name = "OrgName")
    protected String orgName;
    @XmlAttribute(name = "UpdateDate")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar updateDate;

    /**
     * 获取area属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getArea() {
        return area;
    }

    /**
     * 设置area属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setArea(String value) {
        this.area = value;
    }

    /**
     * 获取payDate属性的值。
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getPayDate() {
        return payDate;
    }

    /**
     * 设置payDate属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setPayDate(XMLGregorianCalendar value) {
        // The calendar is stored as passed, so later changes to that object show through here.
        // Passing null clears the value and drops the attribute on output.
        this.payDate = value;
    }

    /**
     * 获取firstMth属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFirstMth() {
        return firstMth;
    }

    /**
     * 设置firstMth属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFirstMth(String value) {
        this.firstMth = value;
    }

    /**
     * 获取toMthh属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getToMthh() {
        return toMthh;
    }

    /**
     * 设置toMthh属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setToMthh(String value) {
        this.toMthh = value;
    }

    /**
     * 获取status属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStatus() {
        return status;
    }

    /**
     * 设置status属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStatus(String value) {
        this.status = value;
    }

    /**
     * 获取payMth属性的值。
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public Double getPayMth() {
        return payMth;
    }

    /**
     * 设置payMth属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setPayMth(Double value) {
        this.payMth = value;
    }

    /**
     * 获取ownPercent属性的值。
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public Double getOwnPercent() {
        return ownPercent;
    }

    /**
     * 设置ownPercent属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setOwnPercent(Double value) {
        this.ownPercent = value;
    }

    /**
     * 获取comanyPercent属性的值。
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public Double getComanyPercent() {
        return comanyPercent;
    }

    /**
     * 设置comanyPercent属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setComanyPercent(Double value) {
        this.comanyPercent = value;
    }

    /**
     * 获取orgName属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOrgName() {
        return orgName;
    }

    /**
     * 设置orgName属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOrgName(String value) {
        this.orgName = value;
    }

    /**
     * 获取updateDate属性的值。
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getUpdateDate() {
        return updateDate;
    }

    /**
     * 设置updateDate属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setUpdateDate(XMLGregorianCalendar value) {
        this.updateDate = value;
    }

}
