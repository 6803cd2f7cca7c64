/*
 * Models one applicant form section as a JAXB-bound element with field access, and all but one of
 * its fields are carried as attributes. Unmarshalling writes the fields directly, and the getters
 * and setters add no XML properties of their own, so two accessor pairs over fLocalHouse can
 * coexist. The field localHouseFlag has no attribute annotation and is therefore written as a
 * child element. PartnerLine is the only value typed as a number; every other value is text.
 */
package com.seldetia.api.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * No propOrder is given, which matters only for child elements; localHouseFlag is the only one.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "ApplicationForm")
public class ApplicationForm {

    @XmlAttribute(name = "Employeetype")
    protected String employeetype;
    @XmlAttribute(name = "Autreason")
    protected String autreason;
    @XmlAttribute(name = "Ini6IDNo")
    protected String ini6IDNo;
    /**
     * The attribute name comes from the annotation, so the capitalised field names here and below
     * do not affect the XML; callers use the usual getResidencePlace/setResidencePlace form.
     */
    @XmlAttribute(name = "ResidencePlace")
    protected String ResidencePlace;
    @XmlAttribute(name = "IndustryCode")
    protected String IndustryCode;
    @XmlAttribute(name = "JobInfo")
    protected String JobInfo;
    @XmlAttribute(name = "CreditcardInCarLoan")
    protected String CreditcardInCarLoan;
    @XmlAttribute(name = "ProfessionCode")
    protected String ProfessionCode;
    @XmlAttribute(name = "EduExperience")
    protected String eduExperience;
    @XmlAttribute(name = "Accumulationfund")
    protected String accumulationfund;
    @XmlAttribute(name = "FLocalHouse")
    protected String fLocalHouse;
    @XmlAttribute(name = "Marriage")
    protected String marriage;
    /**
     * Age is held as text, not a number, so nothing here checks that it is numeric or in a
     * sensible range.
     */
    @XmlAttribute(name = "Age")
    protected String age;
    @XmlAttribute(name = "AddressID")
    protected String addressID;
    @XmlAttribute(name = "HouseholdFrom")
    protected String householdFrom;
    @XmlAttribute(name = "WorkProvinces")
    protected String workProvinces;
    @XmlAttribute(name = "FamilyProvinces")
    protected String familyProvinces;
    @XmlAttribute(name = "Customername")
    protected String customername;
    @XmlAttribute(name = "Certtype")
    protected String certtype;
    /**
     * CertId and Certtype are separate attributes held independently; nothing here checks that an
     * id matches its type.
     */
    @XmlAttribute(name = "CertId")
    protected String certId;
    @XmlAttribute(name = "IDMaturity")
    protected String idMaturity;
    @XmlAttribute(name = "Register")
    protected String register;
    @XmlAttribute(name = "Sharesituation")
    protected String sharesituation;
    @XmlAttribute(name = "Sex")
    protected String sex;
    /**
     * Under field access, a field without an annotation is still bound, but as a child element
     * named localHouseFlag rather than as an attribute. It is independent of the FLocalHouse
     * attribute held in fLocalHouse.
     */
    protected String localHouseFlag;
    @XmlAttribute(name = "PartnerName")
    protected String partnerName;
    @XmlAttribute(name = "ServiceCentre")
    protected String serviceCentre;
    @XmlAttribute(name = "Child")
    protected String child;
    @XmlAttribute(name = "Hosing")
    protected String hosing;
    /**
     * Bound as xs:double, so the attribute text is parsed into a Double on input; for example,
     * PartnerLine="5000" becomes 5000.0. A null value omits the attribute on output.
     */
    @XmlAttribute(name = "PartnerLine")
    protected Double partnerLine;

    public String getJobInfo() {
        return JobInfo;
    }

    public void setJobInfo(String jobInfo) {
        this.JobInfo = jobInfo;
    }

    public String getIndustryCode() {
        return IndustryCode;
    }

    public String getCreditcardInCarLoan() {
        return CreditcardInCarLoan;
    }

    public void setCreditcardInCarLoan(String creditcardInCarLoan) {
        CreditcardInCarLoan = creditcardInCarLoan;
    }

    public void setIndustryCode(String industryCode) {
        this.IndustryCode = industryCode;
    }

    public String getProfessionCode() {
        return ProfessionCode;
    }

    public void setProfessionCode(String professionCode) {
        this.ProfessionCode = professionCode;
    }

    public String getResidencePlace() {
        return ResidencePlace;
    }

    public void setResidencePlace(String residencePlace) {
        ResidencePlace = residencePlace;
    }

    public String getEmployeetype() {
        return employeetype;
    }

    public void setEmployeetype(String employeetype) {
        this.employeetype = employeetype;
    }

    public String getAutreason() {
        return autreason;
    }

    public void setAutreason(String autreason) {
        this.autreason = autreason;
    }

    public String getIni6IDNo() {
        return ini6IDNo;
    }

    /**
     * The parameter spelling differs, but it assigns the ini6IDNo field, and the XML name stays
     * Ini6IDNo from the annotation.
     */
    public void setIni6IDNo(String ini6idNo) {
        ini6IDNo = ini6idNo;
    }

    public String getEduExperience() {
        return eduExperience;
    }

    public void setEduExperience(String eduExperience) {
        this.eduExperience = eduExperience;
    }

    public String getAccumulationfund() {
        return accumulationfund;
    }

    public void setAccumulationfund(String accumulationfund) {
        this.accumulationfund = accumulationfund;
    }

    /**
     * getFLocalHouse/setFLocalHouse and getfLocalHouse/setfLocalHouse further down both access the
     * fLocalHouse field, so either pair sees changes made through the other.
     */
    public String getFLocalHouse() {
        return fLocalHouse;
    }

    public void setFLocalHouse(String fLocalHouse) {
        this.fLocalHouse = fLocalHouse;
    }

    public String getMarriage() {
        return marriage;
    }

    public void setMarriage(String marriage) {
        this.marriage = marriage;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getAddressID() {
        return addressID;
    }

    public void setAddressID(String addressID) {
        this.addressID = addressID;
    }

    public void setHouseholdFrom(String householdFrom) {
        this.householdFrom = householdFrom;
    }

    public String getHouseholdFrom() {
        return householdFrom;
    }

    public String getWorkProvinces() {
        return workProvinces;
    }

    public void setWorkProvinces(String workProvinces) {
        this.workProvinces = workProvinces;
    }

    public String getFamilyProvinces() {
        return familyProvinces;
    }

    public void setFamilyProvinces(String familyProvinces) {
        this.familyProvinces = familyProvinces;
    }

    public String getCustomername() {
        return customername;
    }

    public void setCustomername(String customername) {
        this.customername = customername;
    }

    public String getCerttype() {
        return certtype;
    }

    public void setCerttype(String certtype) {
        this.certtype = certtype;
    }

    public String getCertId() {
        return certId;
    }

    public void setCertId(String certId) {
        this.certId = certId;
    }

    public String getIDMaturity() {
        return idMaturity;
    }

    public void setIDMaturity(String idMaturity) {
        this.idMaturity = idMaturity;
    }

    public String getRegister() {
        return register;
    }

    public void setRegister(String register) {
        this.register = register;
    }

    public String getSharesituation() {
        return sharesituation;
    }

    public void setSharesituation(String sharesituation) {
        this.sharesituation = sharesituation;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    /**
     * Returns the value of the localHouseFlag child element, not the FLocalHouse attribute; both
     * can be present and can differ.
     */
    public String getLocalHouseFlag() {
        return localHouseFlag;
    }

    public void setLocalHouseFlag(String localHouseFlag) {
        this.localHouseFlag = localHouseFlag;
    }

    /**
     * This is a second accessor pair over fLocalHouse. JAXB ignores it under field access, so it
     * creates no extra attribute.
     */
    public String getfLocalHouse() {
        return fLocalHouse;
    }

    public void setfLocalHouse(String fLocalHouse) {
        this.fLocalHouse = fLocalHouse;
    }

    public String getPartnerName() {
        return partnerName;
    }

    public void setPartnerName(String partnerName) {
        this.partnerName = partnerName;
    }

    public String getServiceCentre() {
        return serviceCentre;
    }

    public void setServiceCentre(String serviceCentre) {
        this.serviceCentre = serviceCentre;
    }

    public String getChild() {
        return child;
    }

    public void setChild(String child) {
        this.child = child;
    }

    public String getHosing() {
        return hosing;
    }

    public void setHosing(String hosing) {
        this.hosing = hosing;
    }

    /**
     * Returns null when the attribute was absent, so callers doing arithmetic must handle that
     * case before unboxing to double.
     */
    public Double getPartnerLine() {
        return partnerLine;
    }

    public void setPartnerLine(Double partnerLine) {
        this.partnerLine = partnerLine;
    }
}
