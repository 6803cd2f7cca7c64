/*
 * Binds the TongdunInfo XML element for JAXB. Its six values are attributes of the element, each
 * stored as an unparsed string with a plain getter and setter. Attributes absent from the input
 * leave their fields null, and null fields are not written when marshalling.
 */
package com.seldetia.api.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Because of field access, JAXB works on the fields directly, and the empty type name leaves the
 * element's schema type anonymous.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "TongdunInfo")
public class TongdunInfo {

    @XmlAttribute(name = "RuleCode")
    protected String ruleCode;
    @XmlAttribute(name = "TongdunInfoCon")
    protected String tongdunInfoCon;
    /**
     * Held as the raw attribute text; nothing in this class parses the list contents, so callers
     * must interpret the value themselves.
     */
    @XmlAttribute(name = "CourtDeadbeatList")
    protected String courtDeadbeatList;
    @XmlAttribute(name = "CyberLoanBlackList")
    protected String cyberLoanBlackList;
    @XmlAttribute(name = "OutContactList")
    protected String outContactList;
    @XmlAttribute(name = "CorporationDeadbeatList")
    protected String corporationDeadbeatList;

    public String getRuleCode() {
        return ruleCode;
    }

    public void setRuleCode(String value) {
        this.ruleCode = value;
    }

    public String getTongdunInfoCon() {
        return tongdunInfoCon;
    }

    public void setTongdunInfoCon(String value) {
        this.tongdunInfoCon = value;
    }

    public String getCourtDeadbeatList() {
        return courtDeadbeatList;
    }

    public void setCourtDeadbeatList(String value) {
        this.courtDeadbeatList = value;
    }

    public String getCyberLoanBlackList() {
        return cyberLoanBlackList;
    }

    public void setCyberLoanBlackList(String value) {
        this.cyberLoanBlackList = value;
    }

    public String getOutContactList() {
        return outContactList;
    }

    public void setOutContactList(String value) {
        this.outContactList = value;
    }

    public String getCorporationDeadbeatList() {
        return corporationDeadbeatList;
    }

    public void setCorporationDeadbeatList(String value) {
        this.corporationDeadbeatList = value;
    }

}
