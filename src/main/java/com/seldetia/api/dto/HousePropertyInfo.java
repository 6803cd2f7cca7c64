package com.seldetia.api.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field-bound and attribute-only, like the other types in this package. The annotation names are
 * the contract, not the Java field names.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "HousePropertyInfo")
public class HousePropertyInfo {
    /**
     * The attribute is "Houseaddress" with a lower-case a. Names match case-sensitively, so it
     * must equal the sender's spelling exactly.
     */
    @XmlAttribute(name = "Houseaddress")
    protected String houseaddress;
    @XmlAttribute(name = "MorLoan")
    protected String morLoan;
    /**
     * Double, so an absent attribute stays null; unboxing a null here throws NullPointerException.
     */
    @XmlAttribute(name = "MutLoanBalance")
    protected Double mutLoanBalance;
    /**
     * The three numbered slots for type, ID and per-slot ratio are independent attributes. Nothing
     * here ties slot 1's type to slot 01's ID or requires all three to be filled together.
     */
    @XmlAttribute(name = "MutIDType1")
    protected String mutIDType1;
    @XmlAttribute(name = "MutIDType2")
    protected String mutIDType2;
    @XmlAttribute(name = "MutIDType3")
    protected String mutIDType3;
    /**
     * The numbering differs between groups: type attributes end in 1 to 3, ID attributes in 01 to
     * 03. Both forms are part of the attribute names and must be kept.
     */
    @XmlAttribute(name = "MutID01")
    protected String mutID01;
    @XmlAttribute(name = "MutID02")
    protected String mutID02;
    @XmlAttribute(name = "MutID03")
    protected String mutID03;
    /**
     * The overall ratio is a Double and is parsed as a number on unmarshal. The per-slot ratios
     * further down are Strings and keep the raw text.
     */
    @XmlAttribute(name = "ProRightRatio")
    protected Double proRightRatio;
    /**
     * Area here is a Double, whereas HouseFundPayRecord binds an attribute of the same name as a
     * String. The same name carries a different Java type per element.
     */
    @XmlAttribute(name = "Area")
    protected Double area;
    @XmlAttribute(name = "AvePrice")
    protected Double avePrice;
    /**
     * Held separately from AvePrice; this class does not choose between the two or fall back from
     * one to the other.
     */
    @XmlAttribute(name = "ManuallyAvePrice")
    protected Double manuallyAvePrice;
    /**
     * The type code is a plain string; no enum or allowed set of values is enforced.
     */
    @XmlAttribute(name = "HousePropertyType")
    protected String housePropertyType;
    /**
     * MutNumbers is a String, so a count here is not checked against how many of the three slots
     * are actually filled.
     */
    @XmlAttribute(name = "MutNumbers")
    protected String mutNumbers;
    /**
     * Unlike the XMLGregorianCalendar dates in other types here, this date and CompDate are kept
     * as text in whatever format the sender uses.
     */
    @XmlAttribute(name = "HousePosDate")
    protected String housePosDate;
    /**
     * The per-slot ratios are text. Converting one to a number is up to the caller, who must
     * handle null and non-numeric values.
     */
    @XmlAttribute(name = "Mut01ProRightRatio")
    protected String mut01ProRightRatio;
    @XmlAttribute(name = "Mut02ProRightRatio")
    protected String mut02ProRightRatio;
    @XmlAttribute(name = "Mut03ProRightRatio")
    protected String mut03ProRightRatio;
    @XmlAttribute(name = "CompDate")
    protected String compDate;

    /**
     * 获取houseaddress属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getHouseaddress() {
        return houseaddress;
    }

    /**
     * 设置houseaddress属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setHouseaddress(String value) {
        this.houseaddress = value;
    }

    /**
     * 获取morLoan属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMorLoan() {
        return morLoan;
    }

    /**
     * 设置morLoan属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMorLoan(String value) {
        this.morLoan = value;
    }

    /**
     * 获取mutLoanBalance属性的值。
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public Double getMutLoanBalance() {
        return mutLoanBalance;
    }

    /**
     * 设置mutLoanBalance属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setMutLoanBalance(Double value) {
        this.mutLoanBalance = value;
    }

    /**
     * 获取mutIDType1属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMutIDType1() {
        return mutIDType1;
    }

    /**
     * 设置mutIDType1属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMutIDType1(String value) {
        this.mutIDType1 = value;
    }

    /**
     * 获取mutIDType2属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMutIDType2() {
        return mutIDType2;
    }

    /**
     * 设置mutIDType2属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMutIDType2(String value) {
        this.mutIDType2 = value;
    }

    /**
     * 获取mutIDType3属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMutIDType3() {
        return mutIDType3;
    }

    /**
     * 设置mutIDType3属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMutIDType3(String value) {
        this.mutIDType3 = value;
    }

    /**
     * 获取mutID01属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMutID01() {
        return mutID01;
    }

    /**
     * 设置mutID01属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMutID01(String value) {
        this.mutID01 = value;
    }

    /**
     * 获取mutID02属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMutID02() {
        return mutID02;
    }

    /**
     * 设置mutID02属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMutID02(String value) {
        this.mutID02 = value;
    }

    /**
     * 获取mutID03属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMutID03() {
        return mutID03;
    }

    /**
     * 设置mutID03属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMutID03(String value) {
        this.mutID03 = value;
    }

    /**
     * 获取proRightRatio属性的值。
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public Double getProRightRatio() {
        return proRightRatio;
    }

    /**
     * 设置proRightRatio属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setProRightRatio(Double value) {
        this.proRightRatio = value;
    }

    /**
     * 获取area属性的值。
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public Double getArea() {
        return area;
    }

    /**
     * 设置area属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setArea(Double value) {
        this.area = value;
    }

    /**
     * 获取avePrice属性的值。
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public Double getAvePrice() {
        return avePrice;
    }

    /**
     * 设置avePrice属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setAvePrice(Double value) {
        this.avePrice = value;
    }

    /**
     * 获取manuallyAvePrice属性的值。
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public Double getManuallyAvePrice() {
        return manuallyAvePrice;
    }

    /**
     * 设置manuallyAvePrice属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setManuallyAvePrice(Double value) {
        this.manuallyAvePrice = value;
    }

    /**
     * 获取housePropertyType属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getHousePropertyType() {
        return housePropertyType;
    }

    /**
     * 设置housePropertyType属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setHousePropertyType(String value) {
        this.housePropertyType = value;
    }

    /**
     * 获取mutNumbers属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMutNumbers() {
        return mutNumbers;
    }

    /**
     * 设置mutNumbers属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMutNumbers(String value) {
        this.mutNumbers = value;
    }

    /**
     * 获取housePosDate属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getHousePosDate() {
        return housePosDate;
    }

    /**
     * 设置housePosDate属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setHousePosDate(String value) {
        this.housePosDate = value;
    }

    /**
     * 获取mut01ProRightRatio属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMut01ProRightRatio() {
        return mut01ProRightRatio;
    }

    /**
     * 设置mut01ProRightRatio属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMut01ProRightRatio(String value) {
        this.mut01ProRightRatio = value;
    }

    /**
     * 获取mut02ProRightRatio属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMut02ProRightRatio() {
        return mut02ProRightRatio;
    }

    /**
     * 设置mut02ProRightRatio属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMut02ProRightRatio(String value) {
        this.mut02ProRightRatio = value;
    }

    /**
     * 获取mut03ProRightRatio属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMut03ProRightRatio() {
        return mut03ProRightRatio;
    }

    /**
     * 设置mut03ProRightRatio属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMut03ProRightRatio(String value) {
        this.mut03ProRightRatio = value;
    }

    /**
     * 获取compDate属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCompDate() {
        return compDate;
    }

    /**
     * 设置compDate属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCompDate(String value) {
        this.compDate = value;
    }

}
