package com.seldetia.api.dto;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>anonymous complex type的 Java 类.
 * <p>
 * <p>以下模式片段指定包含在此类中的预期内容.
 * <p>
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}SimpleAmtCalcPtyInfo" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *       &lt;attribute name="Graduatetime" type="{http://www.w3.org/2001/XMLSchema}date" />
 *       &lt;attribute name="Graduateyear" type="{http://www.w3.org/2001/XMLSchema}decimal" />
 *       &lt;attribute name="EducationEx" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="EduDegree" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="IncomeSource" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="MonthIncome" type="{http://www.w3.org/2001/XMLSchema}decimal" />
 *       &lt;attribute name="OriginalPayment" type="{http://www.w3.org/2001/XMLSchema}decimal" />
 *       &lt;attribute name="Insurancefee" type="{http://www.w3.org/2001/XMLSchema}decimal" />
 *       &lt;attribute name="Accumulationfund" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="Gwylevel" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="OriginalLoanAMT" type="{http://www.w3.org/2001/XMLSchema}decimal" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "simpleAmtCalcPtyInfo",
        "simpleAmtCalcRskScore"
})
@XmlRootElement(name = "SimpleAmtCalcInfo")
public class SimpleAmtCalcInfo {

    // Each SimpleAmtCalcPtyInfo child element becomes one entry, kept in document order.
    @XmlElement(name = "SimpleAmtCalcPtyInfo")
    protected List<SimpleAmtCalcPtyInfo> simpleAmtCalcPtyInfo;
    protected List<SimpleAmtCalcRskScore> simpleAmtCalcRskScore;
    // Marked as xs:date but held as String. The value is kept as received text, and callers parse
    // it themselves.
    @XmlAttribute(name = "Graduatetime")
    @XmlSchemaType(name = "date")
    protected String graduatetime;
    // Graduateyear is decimal in the schema but Double here. The same holds for the other Double
    // fields, all of which are null when absent.
    @XmlAttribute(name = "Graduateyear")
    protected Double graduateyear;
    @XmlAttribute(name = "EducationEx")
    protected String educationEx;
    @XmlAttribute(name = "EduDegree")
    protected String eduDegree;
    @XmlAttribute(name = "IncomeSource")
    protected String incomeSource;
    @XmlAttribute(name = "MonthIncome")
    protected Double monthIncome;
    @XmlAttribute(name = "OriginalPayment")
    protected Double originalPayment;
    @XmlAttribute(name = "Insurancefee")
    protected Double insurancefee;
    // Accumulationfund and Gwylevel are held as text; nothing checks their values.
    @XmlAttribute(name = "Accumulationfund")
    protected String accumulationfund;
    @XmlAttribute(name = "Gwylevel")
    protected String gwylevel;
    @XmlAttribute(name = "OriginalLoanAMT")
    protected Double originalLoanAMT;
    // These field names start with a capital, but the XML attribute name comes from the
    // annotation, so renaming the field does not change the XML.
    @XmlAttribute(name = "PrimaryProduct")
    protected String PrimaryProduct;
    @XmlAttribute(name = "Loanterm")
    protected String Loanterm;

    public String getPrimaryProduct() {
        return PrimaryProduct;
    }

    // The parameter differs from the field only in case, so the bare assignment writes the field.
    public void setPrimaryProduct(String primaryProduct) {
        PrimaryProduct = primaryProduct;
    }

    public String getLoanterm() {
        return Loanterm;
    }

    public void setLoanterm(String loanterm) {
        Loanterm = loanterm;
    }

    public void setGraduateyear(Double graduateyear) {
        this.graduateyear = graduateyear;
    }

    // Created on first access, so callers never get null, even when the XML held no
    // SimpleAmtCalcPtyInfo elements.
    public List<SimpleAmtCalcPtyInfo> getSimpleAmtCalcPtyInfo() {
        if (simpleAmtCalcPtyInfo == null) {
            simpleAmtCalcPtyInfo = new ArrayList<SimpleAmtCalcPtyInfo>();
        }
        return this.simpleAmtCalcPtyInfo;
    }

    /**
     * Gets the value of the graduatetime property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getGraduatetime() {
        return graduatetime;
    }

    /**
     * Sets the value of the graduatetime property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setGraduatetime(String value) {
        this.graduatetime = value;
    }

    /**
     * Gets the value of the educationEx property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getEducationEx() {
        return educationEx;
    }

    /**
     * Sets the value of the educationEx property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setEducationEx(String value) {
        this.educationEx = value;
    }

    /**
     * Gets the value of the eduDegree property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getEduDegree() {
        return eduDegree;
    }

    /**
     * Sets the value of the eduDegree property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setEduDegree(String value) {
        this.eduDegree = value;
    }

    /**
     * Gets the value of the incomeSource property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getIncomeSource() {
        return incomeSource;
    }

    /**
     * Sets the value of the incomeSource property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setIncomeSource(String value) {
        this.incomeSource = value;
    }

    /**
     * Gets the value of the monthIncome property.
     *
     * @return possible object is
     * {@link Double }
     */
    public Double getMonthIncome() {
        return monthIncome;
    }

    /**
     * Sets the value of the monthIncome property.
     *
     * @param value allowed object is
     *              {@link Double }
     */
    public void setMonthIncome(Double value) {
        this.monthIncome = value;
    }

    /**
     * Gets the value of the originalPayment property.
     *
     * @return possible object is
     * {@link Double }
     */
    public Double getOriginalPayment() {
        return originalPayment;
    }

    /**
     * Sets the value of the originalPayment property.
     *
     * @param value allowed object is
     *              {@link Double }
     */
    public void setOriginalPayment(Double value) {
        this.originalPayment = value;
    }

    /**
     * Gets the value of the insurancefee property.
     *
     * @return possible object is
     * {@link Double }
     */
    public Double getInsurancefee() {
        return insurancefee;
    }

    /**
     * Sets the value of the insurancefee property.
     *
     * @param value allowed object is
     *              {@link Double }
     */
    public void setInsurancefee(Double value) {
        this.insurancefee = value;
    }

    /**
     * Gets the value of the accumulationfund property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getAccumulationfund() {
        return accumulationfund;
    }

    /**
     * Sets the value of the accumulationfund property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setAccumulationfund(String value) {
        this.accumulationfund = value;
    }

    /**
     * Gets the value of the gwylevel property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getGwylevel() {
        return gwylevel;
    }

    /**
     * Sets the value of the gwylevel property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setGwylevel(String value) {
        this.gwylevel = value;
    }

    /**
     * Gets the value of the originalLoanAMT property.
     *
     * @return possible object is
     * {@link Double }
     */
    public Double getOriginalLoanAMT() {
        return originalLoanAMT;
    }

    /**
     * Sets the value of the originalLoanAMT property.
     *
     * @param value allowed object is
     *              {@link Double }
     */
    public void setOriginalLoanAMT(Double value) {
        this.originalLoanAMT = value;
    }

    /**
     * Sets the value of the simpleAmtCalcPtyInfo property.
     * 
     * @param simpleAmtCalcPtyInfo
     *     allowed object is
     *     {@link List }
     */
    public void setSimpleAmtCalcPtyInfo(List<SimpleAmtCalcPtyInfo> simpleAmtCalcPtyInfo) {
        // Stores the given list itself, so later changes by the caller show up here. Passing null
        // makes the next getSimpleAmtCalcPtyInfo call create a fresh empty list.
        this.simpleAmtCalcPtyInfo = simpleAmtCalcPtyInfo;
    }

    // Unlike getSimpleAmtCalcPtyInfo, no list is created here; this returns null until a list has
    // been set.
    public List<SimpleAmtCalcRskScore> getSimpleAmtCalcRskScore() {
        return simpleAmtCalcRskScore;
    }

    public void setSimpleAmtCalcRskScore(List<SimpleAmtCalcRskScore> simpleAmtCalcRskScore) {
        this.simpleAmtCalcRskScore = simpleAmtCalcRskScore;
    }

    // Null when the Graduateyear attribute was absent; check before unboxing.
    public Double getGraduateyear() {
        return graduateyear;
    }
}
