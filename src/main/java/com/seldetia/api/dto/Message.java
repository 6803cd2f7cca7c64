/*
 * Binds one Message element. Its three text parts are child elements, written in propOrder order,
 * and its number and severity code are attributes.
 */
package com.seldetia.api.dto;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "description",
    "detailedDescription",
    "resolution"
})
@XmlRootElement(name = "Message")
public class Message {

    // Text elements are read and written as given. An absent element leaves its field null, and a
    // null field writes no element.
    @XmlElement(name = "Description")
    protected String description;
    @XmlElement(name = "DetailedDescription")
    protected String detailedDescription;
    @XmlElement(name = "Resolution")
    protected String resolution;
    // Both codes are BigInteger, mapped to xs:integer, so any whole number fits. A null value
    // means the attribute is absent, and no range is checked here.
    @XmlAttribute(name = "MessageNumber")
    protected BigInteger messageNumber;
    @XmlAttribute(name = "SeverityCode")
    protected BigInteger severityCode;

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public String getDetailedDescription() {
        return detailedDescription;
    }

    public void setDetailedDescription(String value) {
        this.detailedDescription = value;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String value) {
        this.resolution = value;
    }

    public BigInteger getMessageNumber() {
        return messageNumber;
    }

    public void setMessageNumber(BigInteger value) {
        this.messageNumber = value;
    }

    public BigInteger getSeverityCode() {
        return severityCode;
    }

    public void setSeverityCode(BigInteger value) {
        this.severityCode = value;
    }

}
