/*
 * Plain mutable holder for application-form answers: twenty-one String fields, each read and
 * written through its own getter and setter with no validation, trimming or conversion. Every
 * field starts as null, so readers must handle answers that were never set. Codes, flags and
 * identifiers are all kept as text, so leading zeros and formats survive unchanged.
 */
package com.velvora.app.lending.bizlets;

public class FicoApplicationFormInfo {
	private String  Employeetype;
	private String  ResidencePlace;
	private String  Autreason;
	private String  EduExperience;
	private String  Accumulationfund;
	private String  Flocalhouse;
	private String  Marriage;
	private String  IndustryCode;
	private String  ProfessionCode;
	private String  Register;
	private String  Sharesituation;
	/**
	 * AddressID, WorkProvinces and FamilyProvinces are independent values; nothing in this class
	 * keeps them consistent.
	 */
	private String  AddressID;
	private String  WorkProvinces;
	private String  FamilyProvinces;
	/**
	 * Name, certificate type, certificate number and IDMaturity are stored as given; nothing here
	 * ties CertId to Certtype or checks IDMaturity as a date.
	 */
	private String  Customername;
	private String  Certtype;
	private String  CertId;
	private String  IDMaturity;
	private String  Sex;
	private String  CreditcardInCarLoan; //车贷信用卡持卡客户
	private String  JobInfo;             //职务信息
	
	
	/**
	 * The JobInfo accessors come first but behave like every other pair.
	 */
	public String getJobInfo() {
		return JobInfo;
	}
	public void setJobInfo(String jobInfo) {
		JobInfo = jobInfo;
	}
	public String getEmployeetype() {
		return Employeetype;
	}
	public void setEmployeetype(String employeetype) {
		Employeetype = employeetype;
	}
	public String getResidencePlace() {
		return ResidencePlace;
	}
	public void setResidencePlace(String residencePlace) {
		ResidencePlace = residencePlace;
	}
	public String getAutreason() {
		return Autreason;
	}
	public void setAutreason(String autreason) {
		Autreason = autreason;
	}
	public String getEduExperience() {
		return EduExperience;
	}
	public void setEduExperience(String eduExperience) {
		EduExperience = eduExperience;
	}
	public String getAccumulationfund() {
		return Accumulationfund;
	}
	public void setAccumulationfund(String accumulationfund) {
		Accumulationfund = accumulationfund;
	}
	public String getFlocalhouse() {
		return Flocalhouse;
	}
	public void setFlocalhouse(String flocalhouse) {
		Flocalhouse = flocalhouse;
	}
	public String getMarriage() {
		return Marriage;
	}
	public void setMarriage(String marriage) {
		Marriage = marriage;
	}
	public String getIndustryCode() {
		return IndustryCode;
	}
	public void setIndustryCode(String industryCode) {
		IndustryCode = industryCode;
	}
	public String getProfessionCode() {
		return ProfessionCode;
	}
	public void setProfessionCode(String professionCode) {
		ProfessionCode = professionCode;
	}
	public String getRegister() {
		return Register;
	}
	public void setRegister(String register) {
		Register = register;
	}
	public String getSharesituation() {
		return Sharesituation;
	}
	public void setSharesituation(String sharesituation) {
		Sharesituation = sharesituation;
	}
	public String getAddressID() {
		return AddressID;
	}
	public void setAddressID(String addressID) {
		AddressID = addressID;
	}
	public String getWorkProvinces() {
		return WorkProvinces;
	}
	public void setWorkProvinces(String workProvinces) {
		WorkProvinces = workProvinces;
	}
	public String getFamilyProvinces() {
		return FamilyProvinces;
	}
	public void setFamilyProvinces(String familyProvinces) {
		FamilyProvinces = familyProvinces;
	}
	public String getCustomername() {
		return Customername;
	}
	public void setCustomername(String customername) {
		Customername = customername;
	}
	public String getCerttype() {
		return Certtype;
	}
	public void setCerttype(String certtype) {
		Certtype = certtype;
	}
	public String getCertId() {
		return CertId;
	}
	public void setCertId(String certId) {
		CertId = certId;
	}
	public String getIDMaturity() {
		return IDMaturity;
	}
	/**
	 * The parameter iDMaturity is assigned straight to IDMaturity.
	 */
	public void setIDMaturity(String iDMaturity) {
		IDMaturity = iDMaturity;
	}
	public String getSex() {
		return Sex;
	}
	public void setSex(String sex) {
		Sex = sex;
	}
	public String getCreditcardInCarLoan() {
		return CreditcardInCarLoan;
	}
	public void setCreditcardInCarLoan(String creditcardInCarLoan) {
		CreditcardInCarLoan = creditcardInCarLoan;
	}		
}
