package com.seldetia.api.dto;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * 个人额度测算
 * 		<LstApprAmt exp="最近一次核准金额"/>
 * 		<LstPutoutAmt exp="最近一次出账金额"/>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "AmtCalcInfo")
public class AmtCalcInfo {
    /**
     * All fields are bound directly (FIELD access), and JAXB never calls these accessors. Every
     * field except serialno and orgid is an attribute, and a null value means the attribute is
     * absent.
     */
    @XmlAttribute(name = "IncomeSource")
    protected String incomeSource;					//	收入来源
    /**
     * The numeric inputs are boxed Doubles so that an absent attribute stays null rather than 0.0.
     * Arithmetic on them must check for null first, since unboxing null throws
     * NullPointerException.
     */
    @XmlAttribute(name = "MonthIncome")
    protected Double monthIncome;					//	月收入
    @XmlAttribute(name = "OriginalPayment")
    protected Double originalPayment;				//	原支付比例
    @XmlAttribute(name = "Insurancefee")
    protected Double insurancefee;					//	月保险费率
    /**
     * Each of the five annuity fields holds one service-length band taken from its own attribute.
     * Nothing here sums them or checks how many are filled.
     */
    @XmlAttribute(name = "AnnuityBtw2T3")
    protected Double annuityBtw2T3;					//	2-3年工龄缴月
    @XmlAttribute(name = "AnnuityBtw3T4")
    protected Double annuityBtw3T4;					//	3-4年工龄缴月
    @XmlAttribute(name = "AnnuityBtw4T5")
    protected Double annuityBtw4T5;					//	4-5年工龄缴月
    @XmlAttribute(name = "AnnuityBtw5T6")
    protected Double annuityBtw5T6;					//	5-6年工龄缴月
    @XmlAttribute(name = "AnnuityGrt6")
    protected Double annuityGrt6;					//	6年工龄以上缴月
    @XmlAttribute(name = "Gwylevel")
    protected String gwylevel;						//	公务员级别
    @XmlAttribute(name = "OriginalLoanAMT")
    protected Double originalLoanAMT;				//	原贷款金额
    @XmlAttribute(name = "EduDegree")
    protected String eduDegree;						//	学历
    /**
     * This is a String with an xs:date schema type. The text is kept as received and is not parsed
     * here.
     */
    @XmlAttribute(name = "Graduatetime")
    @XmlSchemaType(name = "date")
    protected String graduatetime;					//	毕业时间
    /**
     * Graduateyear is a separate attribute, and nothing keeps it consistent with Graduatetime.
     * BigInteger gives it no upper bound, and it is null when absent.
     */
    @XmlAttribute(name = "Graduateyear")
    protected BigInteger graduateyear;				//	毕业年份
    /**
     * EducationEx is its own attribute next to EduDegree, and neither is derived from the other.
     */
    @XmlAttribute(name = "EducationEx")
    protected String educationEx;
    /**
     * These two fields have no annotation but are still bound under FIELD access, as child
     * elements named serialno and orgid rather than attributes. No propOrder is set, so this class
     * does not fix their order in the output.
     */
    protected String serialno;
    protected String orgid;
    /**
     * The attribute name comes from the annotation, so the capitalised field name does not change
     * the XML.
     */
    @XmlAttribute(name = "LoanIssAgency")
    protected String	LoanIssAgency;
    /**
     * LstApprAmt and LstPutoutAmt, listed in the class comment, are bound as attributes of
     * AmtCalcInfo, not as child elements.
     */
    @XmlAttribute(name = "LstApprAmt")
    protected Double	lstApprAmt;
    @XmlAttribute(name = "LstPutoutAmt")
    protected Double	lstPutoutAmt;

    public String getLoanIssAgency() {
		return LoanIssAgency;
	}

	public void setLoanIssAgency(String loanIssAgency) {
		LoanIssAgency = loanIssAgency;
	}

    /**
     * Gets the value of the incomeSource property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
	public String getIncomeSource() {
        return incomeSource;
    }

    /**
     * Sets the value of the incomeSource property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIncomeSource(String value) {
        this.incomeSource = value;
    }

    /**
     * Gets the value of the monthIncome property.
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public Double getMonthIncome() {
        return monthIncome;
    }

    /**
     * Sets the value of the monthIncome property.
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setMonthIncome(Double value) {
        this.monthIncome = value;
    }

    /**
     * Gets the value of the originalPayment property.
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public Double getOriginalPayment() {
        return originalPayment;
    }

    /**
     * Sets the value of the originalPayment property.
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setOriginalPayment(Double value) {
        this.originalPayment = value;
    }

    /**
     * Gets the value of the insurancefee property.
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public Double getInsurancefee() {
        return insurancefee;
    }

    /**
     * Sets the value of the insurancefee property.
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setInsurancefee(Double value) {
        this.insurancefee = value;
    }

    /**
     * Gets the value of the annuityBtw2T3 property.
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public Double getAnnuityBtw2T3() {
        return annuityBtw2T3;
    }

    /**
     * Sets the value of the annuityBtw2T3 property.
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setAnnuityBtw2T3(Double value) {
        this.annuityBtw2T3 = value;
    }

    /**
     * Gets the value of the annuityBtw3T4 property.
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public Double getAnnuityBtw3T4() {
        return annuityBtw3T4;
    }

    /**
     * Sets the value of the annuityBtw3T4 property.
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setAnnuityBtw3T4(Double value) {
        this.annuityBtw3T4 = value;
    }

    /**
     * Gets the value of the annuityBtw4T5 property.
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public Double getAnnuityBtw4T5() {
        return annuityBtw4T5;
    }

    /**
     * Sets the value of the annuityBtw4T5 property.
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setAnnuityBtw4T5(Double value) {
        this.annuityBtw4T5 = value;
    }

    /**
     * Gets the value of the annuityBtw5T6 property.
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public Double getAnnuityBtw5T6() {
        return annuityBtw5T6;
    }

    /**
     * Sets the value of the annuityBtw5T6 property.
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setAnnuityBtw5T6(Double value) {
        this.annuityBtw5T6 = value;
    }

    /**
     * Gets the value of the annuityGrt6 property.
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public Double getAnnuityGrt6() {
        return annuityGrt6;
    }

    /**
     * Sets the value of the annuityGrt6 property.
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setAnnuityGrt6(Double value) {
        this.annuityGrt6 = value;
    }

    /**
     * Gets the value of the gwylevel property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGwylevel() {
        return gwylevel;
    }

    /**
     * Sets the value of the gwylevel property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGwylevel(String value) {
        this.gwylevel = value;
    }

    /**
     * Gets the value of the originalLoanAMT property.
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public Double getOriginalLoanAMT() {
        return originalLoanAMT;
    }

    /**
     * Sets the value of the originalLoanAMT property.
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setOriginalLoanAMT(Double value) {
        this.originalLoanAMT = value;
    }

    /**
     * Gets the value of the eduDegree property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEduDegree() {
        return eduDegree;
    }

    /**
     * Sets the value of the eduDegree property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEduDegree(String value) {
        this.eduDegree = value;
    }

    /**
     * Gets the value of the graduatetime property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGraduatetime() {
        return graduatetime;
    }

    /**
     * Sets the value of the graduatetime property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGraduatetime(String value) {
        this.graduatetime = value;
    }

    /**
     * Gets the value of the graduateyear property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getGraduateyear() {
        return graduateyear;
    }

    /**
     * Sets the value of the graduateyear property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setGraduateyear(BigInteger value) {
        this.graduateyear = value;
    }

    /**
     * Gets the value of the educationEx property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEducationEx() {
        return educationEx;
    }

    /**
     * Sets the value of the educationEx property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEducationEx(String value) {
        this.educationEx = value;
    }

    /**
     * Gets the value of the serialno property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSerialno() {
        return serialno;
    }

    /**
     * Sets the value of the serialno property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSerialno(String value) {
        this.serialno = value;
    }

    /**
     * Gets the value of the orgid property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOrgid() {
        return orgid;
    }

    /**
     * Sets the value of the orgid property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOrgid(String value) {
        this.orgid = value;
    }

	public Double getLstApprAmt() {
		return lstApprAmt;
	}

	public void setLstApprAmt(Double lstApprAmt) {
		this.lstApprAmt = lstApprAmt;
	}

	public Double getLstPutoutAmt() {
		return lstPutoutAmt;
	}

	public void setLstPutoutAmt(Double lstPutoutAmt) {
		this.lstPutoutAmt = lstPutoutAmt;
	}
}
