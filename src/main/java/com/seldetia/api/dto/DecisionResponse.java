/*
 * Holds the outcome of a credit decision as an XML DecisionResponse document. It has a serialno
 * child, six repeated child element lists, and many scalar results carried as attributes on the
 * root element. A producer fills it through the setters, or by adding entries to the live lists
 * that the list getters return, before JAXB marshals it. On unmarshalling, JAXB fills the same
 * fields. The class does no work beyond creating lists lazily, so it checks nothing it is given.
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
 * Root of the decision reply. FIELD access makes JAXB read and write the fields directly, so the
 * getters and setters below are never used when marshalling and can change without altering the
 * XML. propOrder fixes the output order of the seven child elements it names. Its entries are field
 * names, so renaming one of those fields must be mirrored there.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "serialno",
        "relatedParty",
        "productSelected",
        "scoreModelReturnInfo",
        "ruleDecision",
        "simpleAmtCalResult",
        "applicantResult"
})
@XmlRootElement(name = "DecisionResponse")
public class DecisionResponse {

    // Although it has no annotation, FIELD access still binds it, as a child element named
    // serialno exactly as the field is spelled; propOrder makes it the first child written.
    protected String serialno;

    // Each entry becomes its own RelatedParty element directly under the root, with no wrapping
    // element. The other five lists below behave the same way under their own element names.
    @XmlElement(name = "RelatedParty")
    protected List<RelatedParty> relatedParty;

    @XmlElement(name = "ProductSelected")
    protected List<ProductSelected> productSelected;

    @XmlElement(name = "ScoreModelReturnInfo")
    protected List<ScoreModelReturnInfo> scoreModelReturnInfo;

    @XmlElement(name = "RuleDecision")
    protected List<RuleDecision> ruleDecision;

    @XmlElement(name = "SimpleAmtCalResult")
    protected List<SimpleAmtCalResult> simpleAmtCalResult;

    @XmlElement(name = "ApplicantResult")
    protected List<ApplicantResult> applicantResult;

    // From here on every field is an attribute of the root element. A null value leaves the
    // attribute out entirely, so an unset result is absent from the XML rather than written empty.
    @XmlAttribute(name = "RiskScoreResult")
    protected String riskScoreResult;

    @XmlAttribute(name = "FinalResult")
    protected String finalResult;

    @XmlAttribute(name = "AmtCalcSolution")
    protected String amtCalcSolution;

    // Amounts use Double rather than double so that a missing attribute reads back as null instead
    // of 0.0, which lets callers tell an absent amount from a zero one.
    @XmlAttribute(name = "CalCreditAmt")
    protected Double calCreditAmt;

    @XmlAttribute(name = "FinalCreditAmt")
    protected Double finalCreditAmt;

    @XmlAttribute(name = "ResidenceFlag")
    protected String residenceFlag;

    @XmlAttribute(name = "ExceptionCode")
    protected String exceptionCode;

    @XmlAttribute(name = "ExceptionPrompt")
    protected String exceptionPrompt;

    @XmlAttribute(name = "MorLoanType")
    protected String morLoanType;

    @XmlAttribute(name = "Accumulationfund")
    protected String accumulationfund;

    @XmlAttribute(name = "MorLoanPMT")
    protected Double morLoanPMT;

    @XmlAttribute(name = "CarLoanPMT")
    protected Double carLoanPMT;

    @XmlAttribute(name = "FICreLoan")
    protected Double fiCreLoan;

    @XmlAttribute(name = "CreLoanPMT")
    protected Double creLoanPMT;

    @XmlAttribute(name = "CreLoanBalance")
    protected Double creLoanBalance;

    @XmlAttribute(name = "PersonalIncomeMonthly")
    protected Double personalIncomeMonthly;

    // Only the annotation string decides the attribute's spelling in the XML. Field names with a
    // lowercase first letter, and getters such as getaCcsccDbmUns, have no effect on the output.
    @XmlAttribute(name = "ACcsccDbmUns")
    protected String aCcsccDbmUns;

    @XmlAttribute(name = "ACcsccShaUns")
    protected String aCcsccShaUns;

    @XmlAttribute(name = "NLoanccInq6M")
    protected String nLoanccInq6M;

    @XmlAttribute(name = "InvestigateFlag")
    protected String investigateFlag;

    @XmlAttribute(name = "Graduateyear")
    protected String graduateyear;

    // The field name telinvestflag differs in case from the attribute TelInvestFlag. Only the
    // annotation string reaches the XML, so it must stay unchanged when the field or its accessors
    // are renamed.
    @XmlAttribute(name = "TelInvestFlag")
    protected String telinvestflag;

    @XmlAttribute(name = "FirstReviewFlag")
    protected String firstreviewflag;

    @XmlAttribute(name = "HousePriceType")
    protected String housepricetype;

    @XmlAttribute(name = "TelInvestResult")
    protected String telInvestResult;

    @XmlAttribute(name = "ChnlIsGrdtd")
    protected String chnlIsGrdtd;

    // MaxCreditAmt is a String while the other credit amounts are Double. It is therefore written
    // exactly as set, and no numeric parsing is done when it is read back.
    @XmlAttribute(name = "MaxCreditAmt")
    protected String maxCreditAmt;

    @XmlAttribute(name = "FicoScoreWanted")
    protected String ficoScoreWanted;

    @XmlAttribute(name = "CityByWP")
    protected String cityByWP;

    public String getCityByWP() {
        return cityByWP;
    }

    public void setCityByWP(String cityByWP) {
        this.cityByWP = cityByWP;
    }

    public String getFicoScoreWanted() {
        return ficoScoreWanted;
    }

    public void setFicoScoreWanted(String ficoScoreWanted) {
        this.ficoScoreWanted = ficoScoreWanted;
    }

    public String getMaxCreditAmt() {
        return maxCreditAmt;
    }

    public void setMaxCreditAmt(String maxCreditAmt) {
        this.maxCreditAmt = maxCreditAmt;
    }

    public String getChnlIsGrdtd() {
        return chnlIsGrdtd;
    }

    public void setChnlIsGrdtd(String chnlIsGrdtd) {
        this.chnlIsGrdtd = chnlIsGrdtd;
    }

    // Creates the list on first access and returns that same instance, so callers add entries to
    // the returned list. An empty list marshals to no ProductSelected elements, the same as null,
    // so calling this getter alone does not change the output.
    public List<ProductSelected> getProductSelected() {
        if (productSelected == null) {
            productSelected = new ArrayList<ProductSelected>();
        }
        return this.productSelected;
    }

    public String getInvestigateFlag() {
        return investigateFlag;
    }

    public void setInvestigateFlag(String investigateFlag) {
        this.investigateFlag = investigateFlag;
    }

    // Uses the same lazy creation as getProductSelected: repeated calls return one shared list,
    // and changes to it are part of this response.
    public List<ScoreModelReturnInfo> getScoreModelReturnInfo() {
        if (scoreModelReturnInfo == null) {
            scoreModelReturnInfo = new ArrayList<ScoreModelReturnInfo>();
        }
        return this.scoreModelReturnInfo;
    }

    // Lazily created like the other list getters. Rule decisions added to the returned list are
    // marshalled in insertion order as repeated RuleDecision elements.
    public List<RuleDecision> getRuleDecision() {
        if (ruleDecision == null) {
            ruleDecision = new ArrayList<RuleDecision>();
        }
        return this.ruleDecision;
    }

    // Creates an empty list the first time it is called. Later calls return the same list, even if
    // it is still empty.
    public List<SimpleAmtCalResult> getSimpleAmtCalResult() {
        if (simpleAmtCalResult == null) {
            simpleAmtCalResult = new ArrayList<SimpleAmtCalResult>();
        }
        return this.simpleAmtCalResult;
    }

    // Lazy creation, as in the other list getters. ApplicantResult elements are written last among
    // the children because of propOrder.
    public List<ApplicantResult> getApplicantResult() {
        if (applicantResult == null) {
            applicantResult = new ArrayList<ApplicantResult>();
        }
        return this.applicantResult;
    }

    public String getRiskScoreResult() {
        return riskScoreResult;
    }

    public void setRiskScoreResult(String value) {
        this.riskScoreResult = value;
    }

    public String getFinalResult() {
        return finalResult;
    }

    public void setFinalResult(String value) {
        this.finalResult = value;
    }

    public String getAmtCalcSolution() {
        return amtCalcSolution;
    }

    public void setAmtCalcSolution(String value) {
        this.amtCalcSolution = value;
    }

    public Double getCalCreditAmt() {
        return calCreditAmt;
    }

    public void setCalCreditAmt(Double value) {
        this.calCreditAmt = value;
    }

    public Double getFinalCreditAmt() {
        return finalCreditAmt;
    }

    public void setFinalCreditAmt(Double value) {
        this.finalCreditAmt = value;
    }

    public String getResidenceFlag() {
        return residenceFlag;
    }

    public void setResidenceFlag(String value) {
        this.residenceFlag = value;
    }

    public String getExceptionCode() {
        return exceptionCode;
    }

    public void setExceptionCode(String value) {
        this.exceptionCode = value;
    }

    public String getExceptionPrompt() {
        return exceptionPrompt;
    }

    public void setExceptionPrompt(String value) {
        this.exceptionPrompt = value;
    }

    public String getMorLoanType() {
        return morLoanType;
    }

    public void setMorLoanType(String value) {
        this.morLoanType = value;
    }

    public String getAccumulationfund() {
        return accumulationfund;
    }

    public void setAccumulationfund(String value) {
        this.accumulationfund = value;
    }

    public Double getMorLoanPMT() {
        return morLoanPMT;
    }

    public void setMorLoanPMT(Double value) {
        this.morLoanPMT = value;
    }

    public Double getCarLoanPMT() {
        return carLoanPMT;
    }

    public void setCarLoanPMT(Double value) {
        this.carLoanPMT = value;
    }

    public Double getFICreLoan() {
        return fiCreLoan;
    }

    public void setFICreLoan(Double value) {
        this.fiCreLoan = value;
    }

    public Double getCreLoanPMT() {
        return creLoanPMT;
    }

    public void setCreLoanPMT(Double value) {
        this.creLoanPMT = value;
    }

    public Double getCreLoanBalance() {
        return creLoanBalance;
    }

    public void setCreLoanBalance(Double value) {
        this.creLoanBalance = value;
    }

    public Double getPersonalIncomeMonthly() {
        return personalIncomeMonthly;
    }

    public void setPersonalIncomeMonthly(Double value) {
        this.personalIncomeMonthly = value;
    }

    public String getSerialno() {
        return serialno;
    }

    public void setSerialno(String value) {
        this.serialno = value;
    }

    // Stores the given list reference itself, replacing any list an earlier getter call created.
    // Later changes to the caller's list therefore show up in this response. Passing null makes
    // the next getProductSelected call start a fresh empty list.
    public void setProductSelected(List<ProductSelected> productSelected) {
        this.productSelected = productSelected;
    }

    public void setScoreModelReturnInfo(List<ScoreModelReturnInfo> scoreModelReturnInfo) {
        this.scoreModelReturnInfo = scoreModelReturnInfo;
    }

    public void setRuleDecision(List<RuleDecision> ruleDecision) {
        this.ruleDecision = ruleDecision;
    }

    public void setSimpleAmtCalResult(List<SimpleAmtCalResult> simpleAmtCalResult) {
        this.simpleAmtCalResult = simpleAmtCalResult;
    }

    // Unlike the other list getters, this one returns the field as it is. It yields null until
    // setRelatedParty is called or unmarshalling fills the field, so callers must check for null
    // before adding entries.
    public List<RelatedParty> getRelatedParty() {
        return relatedParty;
    }

    public void setRelatedParty(List<RelatedParty> relatedParty) {
        this.relatedParty = relatedParty;
    }

    public String getaCcsccDbmUns() {
        return aCcsccDbmUns;
    }

    public void setaCcsccDbmUns(String aCcsccDbmUns) {
        this.aCcsccDbmUns = aCcsccDbmUns;
    }

    public String getaCcsccShaUns() {
        return aCcsccShaUns;
    }

    public void setaCcsccShaUns(String aCcsccShaUns) {
        this.aCcsccShaUns = aCcsccShaUns;
    }

    public String getnLoanccInq6M() {
        return nLoanccInq6M;
    }

    public void setnLoanccInq6M(String nLoanccInq6M) {
        this.nLoanccInq6M = nLoanccInq6M;
    }

    public String getGraduateyear() {
        return graduateyear;
    }

    public void setGraduateyear(String graduateyear) {
        this.graduateyear = graduateyear;
    }


    public String getTelinvestflag() {
        return telinvestflag;
    }

    public void setTelinvestflag(String telinvestflag) {
        this.telinvestflag = telinvestflag;
    }

    public String getFirstreviewflag() {
        return firstreviewflag;
    }

    public void setFirstreviewflag(String firstreviewflag) {
        this.firstreviewflag = firstreviewflag;
    }

    // Like the other list setters, passing null here makes the next getApplicantResult call create
    // a new empty list.
    public void setApplicantResult(List<ApplicantResult> applicantResult) {
        this.applicantResult = applicantResult;
    }

    public String getHousepricetype() {
        return housepricetype;
    }

    public void setHousepricetype(String housepricetype) {
        this.housepricetype = housepricetype;
    }

    public String getTelInvestResult() {
        return telInvestResult;
    }

    public void setTelInvestResult(String telInvestResult) {
        this.telInvestResult = telInvestResult;
    }
}
