package com.seldetia.api.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Field-bound, attribute-only type; the XML attribute names in the annotations are the contract,
 * not the field names.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "IdentifyInfo")
public class IdentifyInfo {
    @XmlAttribute(name = "Gender")
    protected String gender;
    /**
     * Bound as xs:date through XMLGregorianCalendar; a missing attribute leaves null.
     */
    @XmlAttribute(name = "Birthday")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar birthday;
    /**
     * Education, degree and the other descriptive fields are kept as strings; no set of allowed
     * values is enforced here.
     */
    @XmlAttribute(name = "Education")
    protected String education;
    @XmlAttribute(name = "Degree")
    protected String degree;
    @XmlAttribute(name = "CommunicateAddress")
    protected String communicateAddress;
    @XmlAttribute(name = "RegistAddress")
    protected String registAddress;
    /**
     * Telephone numbers are strings, so leading zeros, separators and plus signs survive. Turning
     * them into numbers would lose these.
     */
    @XmlAttribute(name = "HomeTelephone")
    protected String homeTelephone;
    @XmlAttribute(name = "CompanyTelephone")
    protected String companyTelephone;
    @XmlAttribute(name = "CellphoneNumber")
    protected String cellphoneNumber;
    /**
     * The attribute is spelled "MartialStatus", and the accessors follow the same spelling. It has
     * to stay this way to match the incoming XML.
     */
    @XmlAttribute(name = "MartialStatus")
    protected String martialStatus;

    /**
     * 获取gender属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGender() {
        return gender;
    }

    /**
     * 设置gender属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGender(String value) {
        this.gender = value;
    }

    /**
     * 获取birthday属性的值。
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getBirthday() {
        return birthday;
    }

    /**
     * 设置birthday属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setBirthday(XMLGregorianCalendar value) {
        // The calendar is stored as passed, without a copy, so later changes to that object show
        // through. Passing null drops the attribute on output.
        this.birthday = value;
    }

    /**
     * 获取education属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEducation() {
        return education;
    }

    /**
     * 设置education属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEducation(String value) {
        this.education = value;
    }

    /**
     * 获取degree属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDegree() {
        return degree;
    }

    /**
     * 设置degree属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDegree(String value) {
        this.degree = value;
    }

    /**
     * 获取communicateAddress属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCommunicateAddress() {
        return communicateAddress;
    }

    /**
     * 设置communicateAddress属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCommunicateAddress(String value) {
        this.communicateAddress = value;
    }

    /**
     * 获取registAddress属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRegistAddress() {
        return registAddress;
    }

    /**
     * 设置registAddress属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRegistAddress(String value) {
        this.registAddress = value;
    }

    /**
     * 获取homeTelephone属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getHomeTelephone() {
        return homeTelephone;
    }

    /**
     * 设置homeTelephone属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setHomeTelephone(String value) {
        this.homeTelephone = value;
    }

    /**
     * 获取companyTelephone属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCompanyTelephone() {
        return companyTelephone;
    }

    /**
     * 设置companyTelephone属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCompanyTelephone(String value) {
        this.companyTelephone = value;
    }

    /**
     * 获取cellphoneNumber属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCellphoneNumber() {
        return cellphoneNumber;
    }

    /**
     * 设置cellphoneNumber属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCellphoneNumber(String value) {
        this.cellphoneNumber = value;
    }

    /**
     * 获取martialStatus属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMartialStatus() {
        return martialStatus;
    }

    /**
     * 设置martialStatus属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMartialStatus(String value) {
        this.martialStatus = value;
    }

}
