package com.seldetia.api.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Field access: JAXB sets and reads the fields directly and bypasses these accessors, so the XML
 * names come only from the annotations.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "OveralDissent")
public class OveralDissent {

    /**
     * An attribute missing from the input leaves its field null, and null fields are not written
     * out.
     */
    @XmlAttribute(name = "SerialNumber")
    protected String serialNumber;
    @XmlAttribute(name = "Content")
    protected String content;
    /**
     * Bound as xs:date, a type that holds no time of day.
     */
    @XmlAttribute(name = "AddDate")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar addDate;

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
     * 获取content属性的值。
     *
     * @return possible object is
     * {@link String }
     */
    public String getContent() {
        return content;
    }

    /**
     * 设置content属性的值。
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setContent(String value) {
        this.content = value;
    }

    /**
     * 获取addDate属性的值。
     *
     * @return possible object is
     * {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getAddDate() {
        return addDate;
    }

    /**
     * 设置addDate属性的值。
     *
     * @param value allowed object is
     *              {@link XMLGregorianCalendar }
     */
    public void setAddDate(XMLGregorianCalendar value) {
        this.addDate = value;
    }

}
