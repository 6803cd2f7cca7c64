package com.seldetia.api.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field-bound, attribute-only type. The annotation names decide the XML, so field and method names
 * can differ from them without effect.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "IntermediaryInfo")
public class IntermediaryInfo {
    @XmlAttribute(name = "ChannelType")
    protected String channelType;
    @XmlAttribute(name = "ChannelCode")
    protected String channelCode;
    @XmlAttribute(name = "ChannelName")
    protected String channelName;
    @XmlAttribute(name = "ChannelHeadName")
    protected String channelHeadName;
    /**
     * The head ID and cell number are strings, so leading zeros and symbols are kept as sent.
     */
    @XmlAttribute(name = "ChannelHeadId")
    protected String channelHeadId;
    @XmlAttribute(name = "ChannelHeadCell")
    protected String channelHeadCell;
    /**
     * This field starts with an upper-case letter, unlike the others. Because binding is by field
     * with an explicit name, the attribute is still "Channellevel" with a lower-case l, and case
     * matters when matching.
     */
    @XmlAttribute(name = "Channellevel")
    protected String Channellevel;
    /**
     * "OtherChannelCod" is the exact attribute name; the field and accessors keep the same
     * spelling.
     */
    @XmlAttribute(name = "OtherChannelCod")
    protected String otherChannelCod;
    /**
     * The check flag is a free string; this class does not restrict it to any set of values.
     */
    @XmlAttribute(name = "ChannelIsCheck")
    protected String channelIsCheck;

    /**
     * 获取Channellevel属性的值。
     * 
     */
    public String getChannellevel() {
        return Channellevel;
    }

    /**
     * 设置Channellevel属性的值。
     * 
     */
    public void setChannellevel(String value) {
        this.Channellevel = value;
    }
    
    /**
     * 获取channelType属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getChannelType() {
        return channelType;
    }

    /**
     * 设置channelType属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setChannelType(String value) {
        this.channelType = value;
    }

    /**
     * 获取channelCode属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getChannelCode() {
        return channelCode;
    }

    /**
     * 设置channelCode属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setChannelCode(String value) {
        this.channelCode = value;
    }

    /**
     * 获取channelName属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getChannelName() {
        return channelName;
    }

    /**
     * 设置channelName属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setChannelName(String value) {
        this.channelName = value;
    }

    /**
     * 获取channelHeadName属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getChannelHeadName() {
        return channelHeadName;
    }

    /**
     * 设置channelHeadName属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setChannelHeadName(String value) {
        this.channelHeadName = value;
    }

    /**
     * 获取channelHeadId属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getChannelHeadId() {
        return channelHeadId;
    }

    /**
     * 设置channelHeadId属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setChannelHeadId(String value) {
        this.channelHeadId = value;
    }

    /**
     * 获取channelHeadCell属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getChannelHeadCell() {
        return channelHeadCell;
    }

    /**
     * 设置channelHeadCell属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setChannelHeadCell(String value) {
        this.channelHeadCell = value;
    }

    /**
     * 获取otherChannelCod属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOtherChannelCod() {
        return otherChannelCod;
    }

    /**
     * 设置otherChannelCod属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOtherChannelCod(String value) {
        this.otherChannelCod = value;
    }

    /**
     * 获取channelIsCheck属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getChannelIsCheck() {
        return channelIsCheck;
    }

    /**
     * 设置channelIsCheck属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setChannelIsCheck(String value) {
        this.channelIsCheck = value;
    }

}
