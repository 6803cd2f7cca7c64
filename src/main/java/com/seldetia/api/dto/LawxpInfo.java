package com.seldetia.api.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field-bound type with three string attributes. Null means the attribute was absent, which is
 * distinct from an empty string.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "LawxpInfo")
public class LawxpInfo {
    @XmlAttribute(name = "LawxpInfoCon")
    protected String lawxpInfoCon;
    /**
     * Each indicator is kept as the raw attribute text, neither interpreted nor validated here.
     * Comparisons must match the sender's exact values and handle null.
     */
    @XmlAttribute(name = "PornGamblingDrug")
    protected String pornGamblingDrug;
    @XmlAttribute(name = "DeadbeatList")
    protected String deadbeatList;

    /**
     * 获取lawxpInfoCon属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLawxpInfoCon() {
        return lawxpInfoCon;
    }

    /**
     * 设置lawxpInfoCon属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLawxpInfoCon(String value) {
        this.lawxpInfoCon = value;
    }

    /**
     * 获取pornGamblingDrug属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPornGamblingDrug() {
        return pornGamblingDrug;
    }

    /**
     * 设置pornGamblingDrug属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPornGamblingDrug(String value) {
        this.pornGamblingDrug = value;
    }

    /**
     * 获取deadbeatList属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDeadbeatList() {
        return deadbeatList;
    }

    /**
     * 设置deadbeatList属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDeadbeatList(String value) {
        this.deadbeatList = value;
    }

}
