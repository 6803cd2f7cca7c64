/*
 * Represents one query entry as a QueryRecordDetail XML element. Its four values (serial number,
 * query date, operator and reason) are all attributes, and the class only stores and returns them.
 */
package com.seldetia.api.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 *
 *  查询记录明细
 *
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "QueryRecordDetail")
public class QueryRecordDetail {

    @XmlAttribute(name = "SerialNumber")
    protected String serialNumber;

    /**
     * This is bound as an xsd:date, so only the calendar date is written. If the attribute is
     * missing from the input, the field is left null.
     */
    @XmlAttribute(name = "QueryDate")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar queryDate;

    /**
     * QueryOperator is kept as received text, with no lookup or normalisation.
     */
    @XmlAttribute(name = "QueryOperator")
    protected String queryOperator;

    /**
     * QueryReason is a free String; no set of allowed reasons is enforced here.
     */
    @XmlAttribute(name = "QueryReason")
    protected String queryReason;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public XMLGregorianCalendar getQueryDate() {
        return queryDate;
    }

    public void setQueryDate(XMLGregorianCalendar queryDate) {
        this.queryDate = queryDate;
    }

    public String getQueryOperator() {
        return queryOperator;
    }

    public void setQueryOperator(String queryOperator) {
        this.queryOperator = queryOperator;
    }

    public String getQueryReason() {
        return queryReason;
    }

    public void setQueryReason(String queryReason) {
        this.queryReason = queryReason;
    }
}
