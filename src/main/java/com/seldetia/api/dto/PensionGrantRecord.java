package com.seldetia.api.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Field access: JAXB fills and reads the fields directly, so the setters never run while XML is
 * being read.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "PensionGrantRecord")
public class PensionGrantRecord {

    @XmlAttribute(name = "GrantArea")
    protected String grantArea;
    /**
     * RetireType and PauseReason are plain text, and no enumeration of allowed values exists here.
     */
    @XmlAttribute(name = "RetireType")
    protected String retireType;
    /**
     * RetireDate and WorkDate are kept as strings rather than xs:date. Their format is whatever
     * the XML carries, and it is never validated.
     */
    @XmlAttribute(name = "RetireDate")
    protected String retireDate;
    @XmlAttribute(name = "WorkDate")
    protected String workDate;
    /**
     * A Double amount: null when absent, and binary floating point, so 0.1 is only approximated.
     */
    @XmlAttribute(name = "ActualAmt")
    protected Double actualAmt;
    @XmlAttribute(name = "PauseReason")
    protected String pauseReason;
    @XmlAttribute(name = "OrgName")
    protected String orgName;
    /**
     * Only UpdateDate is typed as xs:date, and it carries no time of day.
     */
    @XmlAttribute(name = "UpdateDate")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar updateDate;

    /**
     * 获取grantArea属性的值。
     *
     * @return possible object is
     * {@link String }
     */
    public String getGrantArea() {
        return grantArea;
    }

    /**
     * 设置grantArea属性的值。
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setGrantArea(String value) {
        this.grantArea = value;
    }

    /**
     * 获取retireType属性的值。
     *
     * @return possible object is
     * {@link String }
     */
    public String getRetireType() {
        return retireType;
    }

    /**
     * 设置retireType属性的值。
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setRetireType(String value) {
        this.retireType = value;
    }

    /**
     * 获取retireDate属性的值。
     *
     * @return possible object is
     * {@link String }
     */
    public String getRetireDate() {
        return retireDate;
    }

    /**
     * 设置retireDate属性的值。
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setRetireDate(String value) {
        this.retireDate = value;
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
     * 获取actualAmt属性的值。
     *
     * @return possible object is
     * {@link Double }
     */
    public Double getActualAmt() {
        // Unboxing a null result into a double throws NullPointerException.
        return actualAmt;
    }

    /**
     * 设置actualAmt属性的值。
     *
     * @param value allowed object is
     *              {@link Double }
     */
    public void setActualAmt(Double value) {
        this.actualAmt = value;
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
