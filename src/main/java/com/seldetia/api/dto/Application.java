/*
 * Models the root XML element through JAXB with field access. Repeated child sections are held as
 * lists, three single child sections as plain references, and the remaining values as string
 * attributes. Unmarshalling fills the fields directly, while Java code builds a document by adding
 * to the list a getter returns or by calling the setters. The list getters never return null,
 * because each creates an empty list on first call; the three single sections stay null until they
 * are set. Only fields are bound, so the duplicate accessor pairs add no XML properties.
 */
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
 * propOrder fixes the order in which child elements are written, whatever the field order. It
 * names every element-bound field and no attribute-bound ones. A new element field must be added
 * here, or creating the JAXB context fails with an illegal annotation error.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "applicationForm",
        "simpleAmtCalcInfo",
        "amtCalcInfo",
        "custMgrInfo",
        "intermediaryInfo",
        "applicationProductInfo",
        "housePropertyInfo",
        "investigateInfo",
        "activeCredit",
        "riskParameter",
        "applicationHistory",
        "applicant",
        "decisionResponse",
        "processingHistory",
        "messageList"
})
@XmlRootElement(name = "Application")
public class Application {

    // Each repeated element of the same name becomes one list entry, in document order; for
    // example, two ApplicationForm elements give a list of size 2.
    @XmlElement(name = "ApplicationForm")
    protected List<ApplicationForm> applicationForm;
    @XmlElement(name = "SimpleAmtCalcInfo")
    protected List<SimpleAmtCalcInfo> simpleAmtCalcInfo;
    @XmlElement(name = "AmtCalcInfo")
    protected List<AmtCalcInfo> amtCalcInfo;
    @XmlElement(name = "CustMgrInfo")
    protected List<CustMgrInfo> custMgrInfo;
    @XmlElement(name = "IntermediaryInfo")
    protected List<IntermediaryInfo> intermediaryInfo;
    @XmlElement(name = "ApplicationProductInfo")
    protected List<ApplicationProductInfo> applicationProductInfo;
    @XmlElement(name = "HousePropertyInfo")
    protected List<HousePropertyInfo> housePropertyInfo;
    @XmlElement(name = "InvestigateInfo")
    protected List<InvestigateInfo> investigateInfo;
    @XmlElement(name = "ActiveCredit")
    protected List<ActiveCredit> activeCredit;
    @XmlElement(name = "RiskParameter")
    protected List<RiskParameter> riskParameter;
    @XmlElement(name = "ApplicationHistory")
    protected List<ApplicationHistory> applicationHistory;
    @XmlElement(name = "Applicant")
    protected List<Applicant> applicant;
    // These single-valued sections bind at most one element each, and a null reference leaves the
    // element out when marshalling.
    @XmlElement(name = "DecisionResponse")
    protected DecisionResponse decisionResponse;
    @XmlElement(name = "ProcessingHistory")
    protected ProcessingHistory processingHistory;
    @XmlElement(name = "MessageList")
    protected MessageList messageList;
    // Attribute values are kept as raw strings, so values such as RiskScore or ApplicationDate are
    // neither parsed nor checked here. Any format or range rules belong to the code that reads
    // them.
    @XmlAttribute(name = "DecisionArea")
    protected String decisionArea;
    @XmlAttribute(name = "CallNode")
    protected String callNode;
    @XmlAttribute(name = "RandomDigit")
    protected String randomDigit;
    // Two getter/setter pairs access this field (getCCID/setCCID and getCcid/setCcid), and the
    // same is true of spid below.
    @XmlAttribute(name = "CCID")
    protected String ccid;
    @XmlAttribute(name = "SPID")
    protected String spid;
    @XmlAttribute(name = "ApplicationNumber")
    protected String applicationNumber;
    @XmlAttribute(name = "ApplicationDate")
    protected String applicationDate;
    @XmlAttribute(name = "Channel")
    protected String channel;
    @XmlAttribute(name = "RiskScore")
    protected String riskScore;
    @XmlAttribute(name = "RiskLevel")
    protected String riskLevel;
    @XmlAttribute(name = "RiskScoreLevel")
    protected String riskScoreLevel;
    @XmlAttribute(name = "NewRiskLevel")
    protected String newRiskLevel;
    @XmlAttribute(name = "CreditScore1")
    protected String creditScore1;
    // The capitalised field name has no effect on the XML, because the annotation supplies the
    // attribute name; callers use getCreditScore2 and setCreditScore2.
    @XmlAttribute(name = "CreditScore2")
    protected String CreditScore2;
    @XmlAttribute(name = "FraudScore1")
    protected String fraudScore1;
    @XmlAttribute(name = "FraudScore2")
    protected String fraudScore2;

    @XmlAttribute(name = "LstFinalresult")
    protected String lstFinalresult;

    // On first call, this replaces a null field with a new empty ArrayList and returns it. Later
    // calls return that same live list, so entries added through the returned reference go
    // straight into the document. Every list getter below works the same way.
    public List<ApplicationForm> getApplicationForm() {
        if (applicationForm == null) {
            applicationForm = new ArrayList<ApplicationForm>();
        }
        return this.applicationForm;
    }

    public List<SimpleAmtCalcInfo> getSimpleAmtCalcInfo() {
        if (simpleAmtCalcInfo == null) {
            simpleAmtCalcInfo = new ArrayList<SimpleAmtCalcInfo>();
        }
        return this.simpleAmtCalcInfo;
    }

    public List<AmtCalcInfo> getAmtCalcInfo() {
        if (amtCalcInfo == null) {
            amtCalcInfo = new ArrayList<AmtCalcInfo>();
        }
        return this.amtCalcInfo;
    }

    public List<CustMgrInfo> getCustMgrInfo() {
        if (custMgrInfo == null) {
            custMgrInfo = new ArrayList<CustMgrInfo>();
        }
        return this.custMgrInfo;
    }

    public List<IntermediaryInfo> getIntermediaryInfo() {
        if (intermediaryInfo == null) {
            intermediaryInfo = new ArrayList<IntermediaryInfo>();
        }
        return this.intermediaryInfo;
    }

    public List<ApplicationProductInfo> getApplicationProductInfo() {
        if (applicationProductInfo == null) {
            applicationProductInfo = new ArrayList<ApplicationProductInfo>();
        }
        return this.applicationProductInfo;
    }

    public List<HousePropertyInfo> getHousePropertyInfo() {
        if (housePropertyInfo == null) {
            housePropertyInfo = new ArrayList<HousePropertyInfo>();
        }
        return this.housePropertyInfo;
    }

    public List<InvestigateInfo> getInvestigateInfo() {
        if (investigateInfo == null) {
            investigateInfo = new ArrayList<InvestigateInfo>();
        }
        return this.investigateInfo;
    }

    public List<ActiveCredit> getActiveCredit() {
        if (activeCredit == null) {
            activeCredit = new ArrayList<ActiveCredit>();
        }
        return this.activeCredit;
    }

    public List<RiskParameter> getRiskParameter() {
        if (riskParameter == null) {
            riskParameter = new ArrayList<RiskParameter>();
        }
        return this.riskParameter;
    }

    public List<ApplicationHistory> getApplicationHistory() {
        if (applicationHistory == null) {
            applicationHistory = new ArrayList<ApplicationHistory>();
        }
        return this.applicationHistory;
    }

    // Several Applicant elements can be present, so callers that expect one applicant must choose
    // which entry to use; an empty list means none was supplied.
    public List<Applicant> getApplicant() {
        if (applicant == null) {
            applicant = new ArrayList<Applicant>();
        }
        return this.applicant;
    }

    // Unlike the list getters, this returns null when no DecisionResponse has been set or
    // unmarshalled, so callers must check before using it. The same holds for getProcessingHistory
    // and getMessageList.
    public DecisionResponse getDecisionResponse() {
        return decisionResponse;
    }

    public void setDecisionResponse(DecisionResponse decisionResponse) {
        this.decisionResponse = decisionResponse;
    }

    public ProcessingHistory getProcessingHistory() {
        return processingHistory;
    }

    public void setProcessingHistory(ProcessingHistory processingHistory) {
        this.processingHistory = processingHistory;
    }

    public MessageList getMessageList() {
        return messageList;
    }

    public void setMessageList(MessageList messageList) {
        this.messageList = messageList;
    }

    public String getDecisionArea() {
        return decisionArea;
    }

    public void setDecisionArea(String decisionArea) {
        this.decisionArea = decisionArea;
    }

    public String getCallNode() {
        return callNode;
    }

    public void setCallNode(String callNode) {
        this.callNode = callNode;
    }

    public String getRandomDigit() {
        return randomDigit;
    }

    public void setRandomDigit(String randomDigit) {
        this.randomDigit = randomDigit;
    }

    // Reads the same ccid field as getCcid below, so a value set through setCCID or setCcid is
    // visible through both getters.
    public String getCCID() {
        return ccid;
    }

    public void setCCID(String cCID) {
        this.ccid = cCID;
    }

    // Shares the spid field with getSpid and setSpid below, so both pairs always agree.
    public String getSPID() {
        return spid;
    }

    public void setSPID(String sPID) {
        this.spid = sPID;
    }

    public String getApplicationNumber() {
        return applicationNumber;
    }

    public void setApplicationNumber(String applicationNumber) {
        this.applicationNumber = applicationNumber;
    }

    public String getApplicationDate() {
        return applicationDate;
    }

    public void setApplicationDate(String applicationDate) {
        this.applicationDate = applicationDate;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    // This is a second accessor pair over ccid. With field access, JAXB ignores methods that have
    // no annotation, so this pair produces no second attribute.
    public String getCcid() {
        return ccid;
    }

    public void setCcid(String ccid) {
        this.ccid = ccid;
    }

    public String getSpid() {
        return spid;
    }

    public void setSpid(String spid) {
        this.spid = spid;
    }

    // The given list is stored as is, so later changes the caller makes to it show up in this
    // object. Passing null clears the section, and the next getApplicationForm call then creates a
    // fresh empty list. Every list setter below behaves the same way.
    public void setApplicationForm(List<ApplicationForm> applicationForm) {
        this.applicationForm = applicationForm;
    }

    public void setSimpleAmtCalcInfo(List<SimpleAmtCalcInfo> simpleAmtCalcInfo) {
        this.simpleAmtCalcInfo = simpleAmtCalcInfo;
    }

    public void setAmtCalcInfo(List<AmtCalcInfo> amtCalcInfo) {
        this.amtCalcInfo = amtCalcInfo;
    }

    public void setCustMgrInfo(List<CustMgrInfo> custMgrInfo) {
        this.custMgrInfo = custMgrInfo;
    }

    public void setIntermediaryInfo(List<IntermediaryInfo> intermediaryInfo) {
        this.intermediaryInfo = intermediaryInfo;
    }

    public void setApplicationProductInfo(List<ApplicationProductInfo> applicationProductInfo) {
        this.applicationProductInfo = applicationProductInfo;
    }

    public void setHousePropertyInfo(List<HousePropertyInfo> housePropertyInfo) {
        this.housePropertyInfo = housePropertyInfo;
    }

    public void setInvestigateInfo(List<InvestigateInfo> investigateInfo) {
        this.investigateInfo = investigateInfo;
    }

    public void setActiveCredit(List<ActiveCredit> activeCredit) {
        this.activeCredit = activeCredit;
    }

    // Replacing the list drops any entries previously added through getRiskParameter; code holding
    // the old list reference no longer affects the document.
    public void setRiskParameter(List<RiskParameter> riskParameter) {
        this.riskParameter = riskParameter;
    }

    public void setApplicationHistory(List<ApplicationHistory> applicationHistory) {
        this.applicationHistory = applicationHistory;
    }

    public void setApplicant(List<Applicant> applicant) {
        this.applicant = applicant;
    }

    // Risk and score values below are plain strings copied in and out unchanged; comparing them as
    // text, for instance "9" against "10", does not give numeric order.
    public String getRiskScore() {
        return riskScore;
    }

    public void setRiskScore(String riskScore) {
        this.riskScore = riskScore;
    }

    public String getRiskLevel() {
        return riskLevel;
    }

    public void setRiskLevel(String riskLevel) {
        this.riskLevel = riskLevel;
    }

    public String getRiskScoreLevel() {
        return riskScoreLevel;
    }

    public void setRiskScoreLevel(String riskScoreLevel) {
        this.riskScoreLevel = riskScoreLevel;
    }

    public String getNewRiskLevel() {
        return newRiskLevel;
    }

    public void setNewRiskLevel(String newRiskLevel) {
        this.newRiskLevel = newRiskLevel;
    }

    public String getCreditScore1() {
        return creditScore1;
    }

    public void setCreditScore1(String creditScore1) {
        this.creditScore1 = creditScore1;
    }

    public String getCreditScore2() {
        return CreditScore2;
    }

    public void setCreditScore2(String creditScore2) {
        CreditScore2 = creditScore2;
    }

    public String getFraudScore1() {
        return fraudScore1;
    }

    public void setFraudScore1(String fraudScore1) {
        this.fraudScore1 = fraudScore1;
    }

    public String getFraudScore2() {
        return fraudScore2;
    }

    public void setFraudScore2(String fraudScore2) {
        this.fraudScore2 = fraudScore2;
    }

    // Maps the LstFinalresult attribute; a null value leaves the attribute off the marshalled
    // element.
    public String getLstFinalresult() {
        return lstFinalresult;
    }

    public void setLstFinalresult(String lstFinalresult) {
        this.lstFinalresult = lstFinalresult;
    }
}
