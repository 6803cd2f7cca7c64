/*
 * Binds a DissentInfo element made of two optional attributes, a Content text and an AddDate; JAXB
 * accesses them through the fields, and a null value leaves its attribute out.
 */
package com.seldetia.api.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "DissentInfo")
public class DissentInfo {

    @XmlAttribute(name = "Content")
    protected String content;
    /**
     * The date schema type means only the calendar's year, month, day and any timezone are
     * written, never a time of day. Time fields set on the calendar therefore do not reach the
     * XML.
     */
    @XmlAttribute(name = "AddDate")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar addDate;

    public String getContent() {
        return content;
    }

    public void setContent(String value) {
        this.content = value;
    }

    public XMLGregorianCalendar getAddDate() {
        return addDate;
    }

    public void setAddDate(XMLGregorianCalendar value) {
        this.addDate = value;
    }

}
