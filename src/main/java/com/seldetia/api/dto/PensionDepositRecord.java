package com.seldetia.api.dto;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * JAXB binds the fields directly, and the XML names come from the annotations, so renaming a field
 * does not change the XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "PensionDepositRecord")
public class PensionDepositRecord {

    @XmlAttribute(name = "DepositArea")
    protected String depositArea;
    /**
     * Holds a single xs:date value with no time of day.
     */
    @XmlAttribute(name = "PayDates")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar payDates;
    /**
     * A BigInteger month count, so it cannot overflow. It is null when absent, which is not the
     * same as zero months.
     */
    @XmlAttribute(name = "TotalPayMth")
    protected BigInteger totalPayMth;
    /**
     * WorkDate is plain text, unlike PayDates and UpdateDate, and it is never parsed or checked as
     * a date.
     */
    @XmlAttribute(name = "WorkDate")
    protected String workDate;
    /**
     * Status and PauseReason are free text, and no set of allowed values is enforced here.
     */
    @XmlAttribute(name = "Status")
    protected String status;
    /**
     * Amounts are Double, so they are not exact decimals and are null when the attribute is
     * missing. Unboxing a null throws NullPointerException.
     */
    @XmlAttribute(name = "OwnBasicAmt")
    protected Double ownBasicAmt;
    @XmlAttribute(name = "PayAmtMth")
    protected Double payAmtMth;
    @XmlAttribute(name = "OrgName")
    protected String orgName;
    @XmlAttribute(name = "PauseReason")
    protected String pauseReason;
    /**
     * Bound as xs:date, so only the calendar date belongs to the XML type.
     */
    @XmlAttribute(name = "UpdateDate")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar updateDate;

    /**
     * 获取depositArea属性的值。
     *
     * @return possible object is
     * {@link String }
     */
    public String getDepositArea() {
        return depositArea;
    }

    /**
     * 设置depositArea属性的值。
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setDepositArea(String value) {
        this.depositArea = value;
    }

    /**
     * 获取payDates属性的值。
     *
     * @return possible object is
     * {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getPayDates() {
        return payDates;
    }

    /**
     * 设置payDates属性的值。
     *
     * @param value allowed object is
     *              {@link XMLGregorianCalendar }
     */
    public void setPayDates(XMLGregorianCalendar value) {
        this.payDates = value;
    }

    /**
     * 获取totalPayMth属性的值。
     *
     * @return possible object is
     * {@link BigInteger }
     */
    public BigInteger getTotalPayMth() {
        return totalPayMth;
    }

    /**
     * 设置totalPayMth属性的值。
     *
     * @param value allowed object is
     *              {@link BigInteger }
     */
    public void setTotalPayMth(BigInteger value) {
        this.totalPayMth = value;
    }

    /**
     * 获取workDate属性的值。
     *
     * @return possible object is
     * {@link String }
     */
    public String getWorkDate() {
        return workDate;
    }

    /**
     * 设置workDate属性的值。
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setWorkDate(String value) {
        this.workDate = value;
    }

    /**
     * 获取status属性的值。
     *
     * @return possible object is
     * {@link String }
     */
    public String getStatus() {
        return status;
    }

    /**
     * 设置status属性的值。
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setStatus(String value) {
        this.status = value;
    }

    /**
     * 获取ownBasicAmt属性的值。
     *
     * @return possible object is
     * {@link Double }
     */
    public Double getOwnBasicAmt() {
        return ownBasicAmt;
    }

    /**
     * 设置ownBasicAmt属性的值。
     *
     * @param value allowed object is
     *              {@link Double }
     */
    public void setOwnBasicAmt(Double value) {
        this.ownBasicAmt = value;
    }

    /**
     * 获取payAmtMth属性的值。
     *
     * @return possible object is
     * {@link Double }
     */
    public Double getPayAmtMth() {
        return payAmtMth;
    }

    /**
     * 设置payAmtMth属性的值。
     *
     * @param value allowed object is
     *              {@link Double }
     */
    public void setPayAmtMth(Double value) {
        this.payAmtMth = value;
    }

    /**
     * 获取orgName属性的值。
     *
     * @return possible object is
     * {@link String }
     */
    public String getOrgName() {
        return orgName;
    }

    /**
     * 设置orgName属性的值。
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setOrgName(String value) {
        this.orgName = value;
    }

    /**
     * 获取pauseReason属性的值。
     *
     * @return possible object is
     * {@link String }
     */
    public String getPauseReason() {
        return pauseReason;
    }

    /**
     * 设置pauseReason属性的值。
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setPauseReason(String value) {
        this.pauseReason = value;
    }

    /**
     * 获取updateDate属性的值。
     *
     * @return possible object is
     * {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getUpdateDate() {
        return updateDate;
    }

    /**
     * 设置updateDate属性的值。
     *
     * @param value allowed object is
     *              {@link XMLGregorianCalendar }
     */
    public void setUpdateDate(XMLGregorianCalendar value) {
        this.updateDate = value;
    }

}
