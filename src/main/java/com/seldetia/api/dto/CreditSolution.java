package com.seldetia.api.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="Employeetype" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="CreCustomerType" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="PersonalIncomeMonthly" type="{http://www.w3.org/2001/XMLSchema}double" />
 *       &lt;attribute name="CreAMT" type="{http://www.w3.org/2001/XMLSchema}double" />
 *       &lt;attribute name="Startdate" type="{http://www.w3.org/2001/XMLSchema}date" />
 *       &lt;attribute name="Enddate" type="{http://www.w3.org/2001/XMLSchema}date" />
 *       &lt;attribute name="SolutionNo" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "CreditSolution")
public class CreditSolution {

    /**
     * The lower-case t in Employeetype is part of the attribute name and must stay as written for
     * the attribute to bind.
     */
    @XmlAttribute(name = "Employeetype")
    protected String employeetype;
    @XmlAttribute(name = "CreCustomerType")
    protected String creCustomerType;
    /**
     * Nullable Double: absent input gives null, and unboxing that null throws
     * NullPointerException.
     */
    @XmlAttribute(name = "PersonalIncomeMonthly")
    protected Double personalIncomeMonthly;
    /**
     * CreAMT keeps its upper-case suffix. XML names are case-sensitive, so this string must match
     * the input exactly.
     */
    @XmlAttribute(name = "CreAMT")
    protected Double creAMT;
    /**
     * Although marked xs:date, the field is a String, so JAXB keeps the attribute text as given
     * and does no date parsing or checking in either direction. Comparing two of these as strings
     * orders them correctly only when both use the same zero-padded year-month-day form.
     */
    @XmlAttribute(name = "Startdate")
    @XmlSchemaType(name = "date")
    protected String startdate;
    /**
     * Same as Startdate: raw text, and nothing here checks that it falls on or after Startdate.
     */
    @XmlAttribute(name = "Enddate")
    @XmlSchemaType(name = "date")
    protected String enddate;
    @XmlAttribute(name = "SolutionNo")
    protected String solutionNo;

    /**
     * SolutionNo is bound through the field like the rest, so these accessors have no effect on
     * the XML.
     */
    public String getSolutionNo() {
        return solutionNo;
    }

    public void setSolutionNo(String solutionNo) {
        this.solutionNo = solutionNo;
    }

    /**
     * Gets the value of the employeetype property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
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
