/*
 * Plain mutable root holder for one application: scalar header values such as decision area, call
 * node, application number and date, random digit, risk score and levels, plus thirteen lists,
 * twelve of Fico holder types and one of the imported Applicant type. Each list is created empty,
 * so on a new object every list getter returns a list that callers can fill in place. Setters
 * replace references without copying or null checks.
 */
package com.velvora.app.lending.bizlets;

import com.seldetia.api.dto.Applicant;

import java.util.LinkedList;

public class FicoApplicationInfo {
	private String DecisionArea;
	private String CallNode;
	private String SPID;
	private String CCID;
	private String ApplicationNumber;	
	private String ApplicationDate;	
	/**
	 * RandomDigit and RiskScore are primitives, so unset values read as 0 and 0.0.
	 */
	private int RandomDigit;
	private double RiskScore;			
	private String RiskLevel;		
	private String RiskScoreLevel;	
	private String Channel;	
	/**
	 * Five list fields have accessor names that differ from the field: ApplicationForm uses
	 * getApplicationFormInfo, AmtCalcInfo getAmtCalcInfoInfo, ActiveCredit getActiveCreditInfo,
	 * RiskParameter getRiskParameterInfo and ApplicationHistory getApplicationHistoryInfo. Code
	 * that binds by accessor name and code that binds by field name therefore see different
	 * property names.
	 */
	private LinkedList<FicoApplicationFormInfo> ApplicationForm = new  LinkedList<FicoApplicationFormInfo>();	
	private LinkedList<FicoSimpleAmtCalcInfo> SimpleAmtCalcInfo = new  LinkedList<FicoSimpleAmtCalcInfo>();	
	private LinkedList<FicoAmtCalcInfoInfo> AmtCalcInfo = new  LinkedList<FicoAmtCalcInfoInfo>();
	private LinkedList<FicoCustMgrInfo> CustMgrInfo = new  LinkedList<FicoCustMgrInfo>();	
	private LinkedList<FicoIntermediaryInfo> IntermediaryInfo = new  LinkedList<FicoIntermediaryInfo>();
	private LinkedList<FicoApplicationProductInfo> ApplicationProductInfo = new  LinkedList<FicoApplicationProductInfo>();
	private LinkedList<FicoHousePropertyInfo> HousePropertyInfo = new  LinkedList<FicoHousePropertyInfo>();	
	private LinkedList<FicoInvestigateInfo> InvestigateInfo = new  LinkedList<FicoInvestigateInfo>();
	private LinkedList<FicoActiveCreditInfo> ActiveCredit = new  LinkedList<FicoActiveCreditInfo>();
	private LinkedList<FicoRiskParameterInfo> RiskParameter = new  LinkedList<FicoRiskParameterInfo>();
	private LinkedList<FicoApplicationHistoryInfo> ApplicationHistory = new  LinkedList<FicoApplicationHistoryInfo>();
	private LinkedList<FicoRelativeHistoryInfo> RelativeHistoryInfo = new  LinkedList<FicoRelativeHistoryInfo>();	
	/**
	 * The field shares its name with the imported Applicant type; Java reads the name as the type
	 * where a type is expected and as this field in expressions, as in getApplicant.
	 */
	private LinkedList<Applicant> Applicant = new  LinkedList<Applicant>();
	
	
	
	public String getDecisionArea() {
		return DecisionArea;
	}
	public void setDecisionArea(String decisionArea) {
		DecisionArea = decisionArea;
	}
	public String getCallNode() {
		return CallNode;
	}
	public void setCallNode(String callNode) {
		CallNode = callNode;
	}
	public String getSPID() {
		return SPID;
	}
	public void setSPID(String sPID) {
		SPID = sPID;
	}
	public String getCCID() {
		return CCID;
	}
	public void setCCID(String cCID) {
		CCID = cCID;
	}
	public String getApplicationNumber() {
		return ApplicationNumber;
	}
	public void setApplicationNumber(String applicationNumber) {
		ApplicationNumber = applicationNumber;
	}
	public String getApplicationDate() {
		return ApplicationDate;
	}
	public void setApplicationDate(String applicationDate) {
		ApplicationDate = applicationDate;
	}
	public int getRandomDigit() {
		return RandomDigit;
	}
	public void setRandomDigit(int randomDigit) {
		RandomDigit = randomDigit;
	}
	public double getRiskScore() {
		return RiskScore;
	}
	public void setRiskScore(double riskScore) {
		RiskScore = riskScore;
	}
	public String getRiskLevel() {
		return RiskLevel;
	}
	public void setRiskLevel(String riskLevel) {
		RiskLevel = riskLevel;
	}
	public String getRiskScoreLevel() {
		return RiskScoreLevel;
	}
	public void setRiskScoreLevel(String riskScoreLevel) {
		RiskScoreLevel = riskScoreLevel;
	}
	public String getChannel() {
		return Channel;
	}
	public void setChannel(String channel) {
		Channel = channel;
	}
	/**
	 * Returns the live list, so additions made through it show up in this object.
	 */
	public LinkedList<FicoApplicationFormInfo> getApplicationFormInfo() {
		return ApplicationForm;
	}
	/**
	 * A null argument makes getApplicationFormInfo return null afterwards, unlike the state of a
	 * new object.
	 */
	public void setApplicationFormInfo(
			LinkedList<FicoApplicationFormInfo> applicationFormInfo) {
		ApplicationForm = applicationFormInfo;
	}
	public LinkedList<FicoSimpleAmtCalcInfo> getSimpleAmtCalcInfo() {
		return SimpleAmtCalcInfo;
	}
	public void setSimpleAmtCalcInfo(
			LinkedList<FicoSimpleAmtCalcInfo> simpleAmtCalcInfo) {
		SimpleAmtCalcInfo = simpleAmtCalcInfo;
	}
	
	public LinkedList<FicoAmtCalcInfoInfo> getAmtCalcInfoInfo() {
		return AmtCalcInfo;
	}
	public void setAmtCalcInfoInfo(
			LinkedList<FicoAmtCalcInfoInfo> amtCalcInfoInfo) {
		AmtCalcInfo = amtCalcInfoInfo;
	}
	public LinkedList<FicoCustMgrInfo> getCustMgrInfo() {
		return CustMgrInfo;
	}
	public void setCustMgrInfo(LinkedList<FicoCustMgrInfo> custMgrInfo) {
		CustMgrInfo = custMgrInfo;
	}
	public LinkedList<FicoIntermediaryInfo> getIntermediaryInfo() {
		return IntermediaryInfo;
	}
	public void setIntermediaryInfo(
			LinkedList<FicoIntermediaryInfo> intermediaryInfo) {
		IntermediaryInfo = intermediaryInfo;
	}
	public LinkedList<FicoApplicationProductInfo> getApplicationProductInfo() {
		return ApplicationProductInfo;
	}
	public void setApplicationProductInfo(
			LinkedList<FicoApplicationProductInfo> applicationProductInfo) {
		ApplicationProductInfo = applicationProductInfo;
	}
	public LinkedList<FicoHousePropertyInfo> getHousePropertyInfo() {
		return HousePropertyInfo;
	}
	public void setHousePropertyInfo(
			LinkedList<FicoHousePropertyInfo> housePropertyInfo) {
		HousePropertyInfo = housePropertyInfo;
	}
	
	public LinkedList<FicoInvestigateInfo> getInvestigateInfo() {
		return InvestigateInfo;
	}
	public void setInvestigateInfo(LinkedList<FicoInvestigateInfo> investigateInfo) {
		InvestigateInfo = investigateInfo;
	}
	public LinkedList<FicoActiveCreditInfo> getActiveCreditInfo() {
		return ActiveCredit;
	}
	public void setActiveCreditInfo(LinkedList<FicoActiveCreditInfo> activeCredit) {
		ActiveCredit = activeCredit;
	}
	public LinkedList<FicoRiskParameterInfo> getRiskParameterInfo() {
		return RiskParameter;
	}
	public void setRiskParameterInfo(LinkedList<FicoRiskParameterInfo> riskParameter) {
		RiskParameter = riskParameter;
	}	
	public LinkedList<FicoApplicationHistoryInfo> getApplicationHistoryInfo() {
		return ApplicationHistory;
	}
	public void setApplicationHistoryInfo(
			LinkedList<FicoApplicationHistoryInfo> applicationHistory) {
		ApplicationHistory = applicationHistory;
	}
	public LinkedList<FicoRelativeHistoryInfo> getRelativeHistoryInfo() {
		return RelativeHistoryInfo;
	}
	public void setRelativeHistoryInfo(
			LinkedList<FicoRelativeHistoryInfo> relativeHistoryInfo) {
		RelativeHistoryInfo = relativeHistoryInfo;
	}
	/**
	 * Entries are of the imported dto type, not a Fico holder from this package.
	 */
	public LinkedList<Applicant> getApplicant() {
		return Applicant;
	}
	public void setApplicant(LinkedList<Applicant> applicant) {
		Applicant = applicant;
	}
}
