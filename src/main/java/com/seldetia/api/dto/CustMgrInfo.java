package com.seldetia.api.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="Saleslevel" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="Channellevel" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="BizAstlevel" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="SerialNo" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="Orgid" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="TeamNo" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="BusinessArea" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "CustMgrInfo")
public class CustMgrInfo {

    /**
     * Field access means JAXB binds these fields through the annotation names only, so accessor
     * names, order and style have no effect on the XML. Attributes missing from the input leave
     * fields null.
     */
    @XmlAttribute(name = "Saleslevel")
    protected String saleslevel;
    /**
     * Attribute names mix cases, as in Saleslevel, BizAstlevel and Orgid. XML is case-sensitive,
     * so these strings must match the input exactly, or the field stays null with no error raised.
     */
    @XmlAttribute(name = "Channellevel")
    protected String channellevel;
    @XmlAttribute(name = "BizAstlevel")
    protected String bizAstlevel;
    /**
     * Kept as text; no format or uniqueness check is made here.
     */
    @XmlAttribute(name = "SerialNo")
    protected String serialNo;
    @XmlAttribute(name = "Orgid")
    protected String orgid;
    @XmlAttribute(name = "TeamNo")
    protected String teamNo;
    @XmlAttribute(name = "BusinessArea")
    protected String businessArea;

    /**
     * Like every getter here, returns null rather than an empty string when the attribute was
     * absent.
     */
    public String getTeamNo() {
        return teamNo;
    }

    public void setTeamNo(String teamNo) {
        this.teamNo = teamNo;
    }

    /**
     * Gets the value of the saleslevel property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSaleslevel() {
        return saleslevel;
    }

    /**
     * Sets the value of the saleslevel property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSaleslevel(String value) {
        this.saleslevel = value;
    }

    /**
     * Gets the value of the channellevel property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getChannellevel() {
        return channellevel;
    }

    /**
     * Sets the value of the channellevel property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setChannellevel(String value) {
        this.channellevel = value;
    }

    /**
     * Gets the value of the bizAstlevel property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBizAstlevel() {
        return bizAstlevel;
    }

    /**
     * Sets the value of the bizAstlevel property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBizAstlevel(String value) {
        this.bizAstlevel = value;
    }

    /**
     * Gets the value of the serialNo property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSerialNo() {
        return serialNo;
    }

    /**
     * Sets the value of the serialNo property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSerialNo(String value) {
        this.serialNo = value;
    }

    /**
     * Gets the value of the orgid property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOrgid() {
        return orgid;
    }

    /**
     * Sets the value of the orgid property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOrgid(String value) {
        this.orgid = value;
    }

    public String getBusinessArea() {
        return businessArea;
    }

    /**
     * Passing null removes BusinessArea from the next marshalled output.
     */
    public void setBusinessArea(String businessArea) {
        this.businessArea = businessArea;
    }
}
