/*
 * Binds one GuaranteeInfo element whose values are all attributes. They are a serial number, an
 * organisation name, a contract amount, three dates, a guarantee amount and balance, and a
 * FiveClass text. JAXB uses the fields directly, and every attribute is optional: a null field is
 * omitted on output and stays null on input. The class keeps no relation between its values; for
 * example, nothing ensures that the balance stays at or below the guarantee amount.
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
@XmlRootElement(name = "GuaranteeInfo")
public class GuaranteeInfo {

    @XmlAttribute(name = "SerialNumber")
    protected String serialNumber;
    @XmlAttribute(name = "OrgName")
    protected String orgName;
    /**
     * Boxed Double keeps a missing amount distinguishable from zero. The same holds for
     * GuaranteeAmt and GuaranteeBalance below.
     */
    @XmlAttribute(name = "ContractAmt")
    protected Double contractAmt;
    /**
     * All three dates use the date schema type, so only the date part and any timezone of each
     * calendar are written.
     */
    @XmlAttribute(name = "OpenDate")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar openDate;
    @XmlAttribute(name = "EndDate")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar endDate;
    @XmlAttribute(name = "GuaranteeAmt")
    protected Double guaranteeAmt;
    @XmlAttribute(name = "GuaranteeBalance")
    protected Double guaranteeBalance;
    /**
     * Kept as free text; no set of allowed values is enforced here.
     */
    @XmlAttribute(name = "FiveClass")
    protected String fiveClass;
    /**
     * The settlement date stays null, and therefore absent from the XML, when no value was
     * supplied.
     */
    @XmlAttribute(name = "SettleDate")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar settleDate;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String value) {
        this.serialNumber = value;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String value) {
        this.orgName = value;
    }

    public Double getContractAmt() {
        return contractAmt;
    }

    public void setContractAmt(Double value) {
        this.contractAmt = value;
    }

    public XMLGregorianCalendar getOpenDate() {
        return openDate;
    }

    public void setOpenDate(XMLGregorianCalendar value) {
        this.openDate = value;
    }

    public XMLGregorianCalendar getEndDate() {
        return endDate;
    }

    public void setEndDate(XMLGregorianCalendar value) {
        this.endDate = value;
    }

    public Double getGuaranteeAmt() {
        return guaranteeAmt;
    }

    public void setGuaranteeAmt(Double value) {
        this.guaranteeAmt = value;
    }

    public Double getGuaranteeBalance() {
        return guaranteeBalance;
    }

    public void setGuaranteeBalance(Double value) {
        this.guaranteeBalance = value;
    }

    public String getFiveClass() {
        return fiveClass;
    }

    public void setFiveClass(String value) {
        this.fiveClass = value;
    }

    public XMLGregorianCalendar getSettleDate() {
        return settleDate;
    }

    public void setSettleDate(XMLGregorianCalendar value) {
        this.settleDate = value;
    }

}
