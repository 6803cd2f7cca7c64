/*
 * Binds one OrgStatementInfo element holding a text Content attribute and an AddDate attribute in
 * xs:date form. It is the item type of LoanInfo's OrgStatementInfo list.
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
@XmlRootElement(name = "OrgStatementInfo")
public class OrgStatementInfo {

    @XmlAttribute(name = "Content")
    protected String content;
    /**
     * AddDate is read and written in xs:date form; a null value leaves the attribute out.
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
