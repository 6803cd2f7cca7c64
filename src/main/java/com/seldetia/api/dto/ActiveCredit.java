package com.seldetia.api.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Fields are bound directly (FIELD access), so JAXB never calls the getters or setters below.
 * Checks or conversions added to them will not run when XML is read or written.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {""})
@XmlRootElement(name = "ActiveCredit")
public class ActiveCredit {
    // Every property of ActiveCredit is an attribute. A null field means the attribute was absent,
    // and it is left out when the object is written.
    @XmlAttribute(name = "Employeetype")
    protected String employeetype;			//	现存债务行业类别
    @XmlAttribute(name = "CreCustomerType")
    protected String creCustomerType;		//	征信客户类别
    // Income and amount are boxed Doubles so that a missing attribute stays null instead of
    // becoming 0.0. Unboxing them without a null check throws NullPointerException.
    @XmlAttribute(name = "PersonalIncomeMonthly")
    protected Double personalIncomeMonthly;	//	当前月均收入
    @XmlAttribute(name = "CreAMT")
    protected Double creAMT;				//	征信查询限额
    // Held as a String, so the date text is kept exactly as received. Nothing in this class parses
    // it or checks it against Enddate.
    @XmlAttribute(name = "Startdate")
    @XmlSchemaType(name = "date")
    protected String startdate;				//	贷款发放日期
    @XmlAttribute(name = "Enddate")
    @XmlSchemaType(name = "date")
    protected String enddate;				//	贷款到期日期
    // The XML name comes from the annotation, so the capitalised field name has no effect on the
    // attribute name.
    @XmlAttribute(name = "SolutionNo")
    protected String SolutionNo;			//	方案编号
    
    public String getSolutionNo() {
		return SolutionNo;
	}

	public void setSolutionNo(String solutionNo) {
		SolutionNo = solutionNo;
	}

	public String getEmployeetype() {
        return employeetype;
    }

    /**
     * Sets the value of the employeetype property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEmployeetype(String value) {
        this.employeetype = value;
    }

    /**
     * Gets the value of the creCustomerType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCreCustomerType() {
        return creCustomerType;
    }

    /**
     * Sets the value of the creCustomerType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCreCustomerType(String value) {
        this.creCustomerType = value;
    }

    /**
     * Gets the value of the personalIncomeMonthly property.
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public Double getPersonalIncomeMonthly() {
        return personalIncomeMonthly;
    }

    /**
     * Sets the value of the personalIncomeMonthly property.
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setPersonalIncomeMonthly(Double value) {
        this.personalIncomeMonthly = value;
    }

    /**
     * Gets the value of the creAMT property.
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public Double getCreAMT() {
        return creAMT;
    }

    /**
     * Sets the value of the creAMT property.
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setCreAMT(Double value) {
        this.creAMT = value;
    }

    /**
     * Gets the value of the startdate property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStartdate() {
        return startdate;
    }

    /**
     * Sets the value of the startdate property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStartdate(String value) {
        this.startdate = value;
    }

    /**
     * Gets the value of the enddate property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEnddate() {
        return enddate;
    }

    /**
     * Sets the value of the enddate property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEnddate(String value) {
        this.enddate = value;
    }
}
