package com.seldetia.api.dto;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field-bound, attribute-only type; a missing attribute leaves its field null.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "Last5YearOdInfo")
public class Last5YearOdInfo {
    /**
     * The month bounds are plain strings, so no ordering between BeginMonth and EndMonth is
     * checked here.
     */
    @XmlAttribute(name = "BeginMonth")
    protected String beginMonth;
    @XmlAttribute(name = "EndMonth")
    protected String endMonth;
    /**
     * OdMth is text, unlike the numeric OdLastMth next to it.
     */
    @XmlAttribute(name = "OdMth")
    protected String odMth;
    /**
     * BigInteger has no fixed range, so a large value is kept exactly. intValue() silently drops
     * the high bits of an oversized value, while intValueExact() throws instead.
     */
    @XmlAttribute(name = "OdLastMth")
    protected BigInteger odLastMth;
    /**
     * Held as a binary double, so an amount such as 0.1 is approximate; null when the attribute is
     * absent.
     */
    @XmlAttribute(name = "OdAmt")
    protected Double odAmt;

    /**
     * 获取beginMonth属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBeginMonth() {
        return beginMonth;
    }

    /**
     * 设置beginMonth属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBeginMonth(String value) {
        this.beginMonth = value;
    }

    /**
     * 获取endMonth属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEndMonth() {
        return endMonth;
    }

    /**
     * 设置endMonth属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEndMonth(String value) {
        this.endMonth = value;
    }

    /**
     * 获取odMth属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOdMth() {
        return odMth;
    }

    /**
     * 设置odMth属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOdMth(String value) {
        this.odMth = value;
    }

    /**
     * 获取odLastMth属性的值。
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getOdLastMth() {
        return odLastMth;
    }

    /**
     * 设置odLastMth属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setOdLastMth(BigInteger value) {
        this.odLastMth = value;
    }

    /**
     * 获取odAmt属性的值。
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public Double getOdAmt() {
        return odAmt;
    }

    /**
     * 设置odAmt属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setOdAmt(Double value) {
        this.odAmt = value;
    }

}
