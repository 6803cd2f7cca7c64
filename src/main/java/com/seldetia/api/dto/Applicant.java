package com.seldetia.api.dto;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 申请人信息
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"lawxpInfo", "tongdunInfo", "crediteaseInfo", "ownerLoanHistory", "applicatHistory"})
@XmlRootElement(name = "Applicant")
public class Applicant {
    // Element lists are written in the propOrder sequence: all LawxpInfo elements first, then
    // TongdunInfo, CrediteaseInfo, OwnerLoanHistory and ApplicatHistory. The remaining fields are
    // attributes, which carry no order.
    @XmlElement(name = "LawxpInfo")
    protected List<LawxpInfo> lawxpInfo;
    @XmlElement(name = "TongdunInfo")
    protected List<TongdunInfo> tongdunInfo;
    @XmlElement(name = "CrediteaseInfo")
    protected List<CrediteaseInfo> crediteaseInfo;
    @XmlElement(name = "OwnerLoanHistory")
    protected List<OwnerLoanHistory> ownerLoanHistory;
    @XmlElement(name = "ApplicatHistory")
    protected List<ApplicatHistory> applicatHistory;
    @XmlAttribute(name = "ApplicationType")
    protected String applicationType;   			//申请人类型(1主贷人2共贷人3担保人)
    @XmlAttribute(name = "Customername")
    protected String customername;   				//客户姓名
    @XmlAttribute(name = "Certtype")
    protected String certtype;   				//证件类型
    // This field is bound to the ID attribute. The accessors here are getId and setId, while
    // ApplicantResult uses getID and setID for the same attribute name.
    @XmlAttribute(name = "ID")
    protected String id;   				//证件号
    @XmlAttribute(name = "Cell")
    protected String cell;   			//手机号
    // Held as a String, so the score passes through as text without any numeric check.
    @XmlAttribute(name = "FicoScoreWanted")
    protected String ficoScoreWanted;   //FICO申请人评分
    // The attribute name comes from the annotation, so the capitalised field name does not affect
    // the XML.
    @XmlAttribute(name = "OfficeTel")
    protected String OfficeTel;   			//单位电话

    /**
     * Gets the value of the lawxpInfo property.
     * <p/>
     * <p/>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getLawxpInfo().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link LawxpInfo }
     */
    public List<LawxpInfo> getLawxpInfo() {
        // The list is created on first access, so this getter never returns null and callers can
        // add to the result directly. A list that stays null and an empty list both produce no
        // LawxpInfo elements, so the XML cannot tell them apart. The other list getters follow the
        // same rule.
        if (lawxpInfo == null) {
            lawxpInfo = new ArrayList<LawxpInfo>();
        }
        return this.lawxpInfo;
    }

    /**
     * Gets the value of the tongdunInfo property.
     * <p/>
     * <p/>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getTongdunInfo().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link TongdunInfo }
     */
    public List<TongdunInfo> getTongdunInfo() {
        if (tongdunInfo == null) {
            tongdunInfo = new ArrayList<TongdunInfo>();
        }
        return this.tongdunInfo;
    }

    /**
     * Gets the value of the crediteaseInfo property.
     * <p/>
     * <p/>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getCrediteaseInfo().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link CrediteaseInfo }
     */
    public List<CrediteaseInfo> getCrediteaseInfo() {
        if (crediteaseInfo == null) {
            crediteaseInfo = new ArrayList<CrediteaseInfo>();
        }
        return this.crediteaseInfo;
    }

    /**
     * Gets the value of the ownerLoanHistory property.
     * <p/>
     * <p/>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getOwnerLoanHistory().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link OwnerLoanHistory }
     */
    public List<OwnerLoanHistory> getOwnerLoanHistory() {
        if (ownerLoanHistory == null) {
            ownerLoanHistory = new ArrayList<OwnerLoanHistory>();
        }
        return this.ownerLoanHistory;
    }

    /**
     * Gets the value of the applicatHistory property.
     * <p/>
     * <p/>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getApplicatHistory().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link ApplicatHistory }
     */
    public List<ApplicatHistory> getApplicatHistory() {
        if (applicatHistory == null) {
            applicatHistory = new ArrayList<ApplicatHistory>();
        }
        return this.applicatHistory;
    }

    /**
     * Gets the value of the applicationType property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getApplicationType() {
        return applicationType;
    }

    /**
     * Sets the value of the applicationType property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setApplicationType(String value) {
        this.applicationType = value;
    }

    /**
     * Gets the value of the customername property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getCustomername() {
        return customername;
    }

    /**
     * Sets the value of the customername property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setCustomername(String value) {
        this.customername = value;
    }

    /**
     * Gets the value of the certtype property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getCerttype() {
        return certtype;
    }

    /**
     * Sets the value of the certtype property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setCerttype(String value) {
        this.certtype = value;
    }

    /**
     * Gets the value of the cell property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getCell() {
        return cell;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Sets the value of the cell property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setCell(String value) {
        this.cell = value;
    }

    // The caller's list itself is kept, not a copy, so later changes through either reference are
    // seen by both. Passing null is allowed, and the next getter call replaces it with a new empty
    // list. The other list setters behave the same way.
    public void setLawxpInfo(List<LawxpInfo> lawxpInfo) {
        this.lawxpInfo = lawxpInfo;
    }

    public void setTongdunInfo(List<TongdunInfo> tongdunInfo) {
        this.tongdunInfo = tongdunInfo;
    }

    public void setCrediteaseInfo(List<CrediteaseInfo> crediteaseInfo) {
        this.crediteaseInfo = crediteaseInfo;
    }

    public void setOwnerLoanHistory(List<OwnerLoanHistory> ownerLoanHistory) {
        this.ownerLoanHistory = ownerLoanHistory;
    }

    public void setApplicatHistory(List<ApplicatHistory> applicatHistory) {
        this.applicatHistory = applicatHistory;
    }

    public String getFicoScoreWanted() {
        return ficoScoreWanted;
    }

    public void setFicoScoreWanted(String ficoScoreWanted) {
        this.ficoScoreWanted = ficoScoreWanted;
    }

    public String getOfficeTel() {
        return OfficeTel;
    }

    public void setOfficeTel(String officeTel) {
        OfficeTel = officeTel;
    }
}
