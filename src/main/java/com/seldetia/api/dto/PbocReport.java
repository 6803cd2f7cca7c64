/*
 * Maps one XML document whose root element is PbocReport onto a Java object through JAXB. Repeated
 * child elements are held in typed lists, and a long run of scalar values is carried as attributes
 * on the root element. Because binding is by field, the unmarshaller writes the fields directly
 * and the marshaller reads them directly, so the accessor methods serve only Java callers. Each
 * list getter creates and stores an empty ArrayList the first time it finds its field null, then
 * returns that same list, so callers add or remove entries through it; no list has a setter. Each
 * attribute is a boxed Double, String or BigInteger with a plain getter and setter, where null
 * stands for an attribute absent from the XML, and a null attribute is left out when marshalling.
 */
package com.seldetia.api.dto;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "creditReportOverview", "identifyInfo", "spouseInfo", "residenceInfo",
		"professionInfo", "creditTip", "overdueViolateSummary", "creditDebtSummary", "assetDisposal",
		"guarantorCompensation", "loanInfo", "creditCardInfo", "quasiCreditCardInfo", "guaranteeInfo", "oweTaxRecord",
		"civilJudgementRecord", "forceExecutRecord", "adminPunishmentRecord", "houseFundPayRecord",
		"pensionDepositRecord", "pensionGrantRecord", "lowInsuranceSuccorRecord", "adminAwardRecord",
		"qualificationRecord", "vehicleMortgageRecord", "telecomPayRecord", "overalSelfStatement", "overalDissent",
		"queryRecordSummary", "queryRecordDetail" })
@XmlRootElement(name = "PbocReport")
public class PbocReport {

	// Each list field collects every child element with the given name, in document order, so
	// three CreditReportOverview children unmarshal to a list of three entries. For each of the 30
	// lists, the element name is the field name with its first letter capitalised. When no such
	// element occurs the field can stay null, which is why each list getter checks for null before
	// returning.
	@XmlElement(name = "CreditReportOverview")
	protected List<CreditReportOverview> creditReportOverview;
	@XmlElement(name = "IdentifyInfo")
	protected List<IdentifyInfo> identifyInfo;
	@XmlElement(name = "SpouseInfo")
	protected List<SpouseInfo> spouseInfo;
	@XmlElement(name = "ResidenceInfo")
	protected List<ResidenceInfo> residenceInfo;
	@XmlElement(name = "ProfessionInfo")
	protected List<ProfessionInfo> professionInfo;
	@XmlElement(name = "CreditTip")
	protected List<CreditTip> creditTip;
	@XmlElement(name = "OverdueViolateSummary")
	protected List<OverdueViolateSummary> overdueViolateSummary;
	@XmlElement(name = "CreditDebtSummary")
	protected List<CreditDebtSummary> creditDebtSummary;
	@XmlElement(name = "AssetDisposal")
	protected List<AssetDisposal> assetDisposal;
	@XmlElement(name = "GuarantorCompensation")
	protected List<GuarantorCompensation> guarantorCompensation;
	@XmlElement(name = "LoanInfo")
	protected List<LoanInfo> loanInfo;
	@XmlElement(name = "CreditCardInfo")
	protected List<CreditCardInfo> creditCardInfo;
	@XmlElement(name = "QuasiCreditCardInfo")
	protected List<QuasiCreditCardInfo> quasiCreditCardInfo;
	@XmlElement(name = "GuaranteeInfo")
	protected List<GuaranteeInfo> guaranteeInfo;
	@XmlElement(name = "OweTaxRecord")
	protected List<OweTaxRecord> oweTaxRecord;
	@XmlElement(name = "CivilJudgementRecord")
	protected List<CivilJudgementRecord> civilJudgementRecord;
	@XmlElement(name = "ForceExecutRecord")
	protected List<ForceExecutRecord> forceExecutRecord;
	@XmlElement(name = "AdminPunishmentRecord")
	protected List<AdminPunishmentRecord> adminPunishmentRecord;
	@XmlElement(name = "HouseFundPayRecord")
	protected List<HouseFundPayRecord> houseFundPayRecord;
	@XmlElement(name = "PensionDepositRecord")
	protected List<PensionDepositRecord> pensionDepositRecord;
	@XmlElement(name = "PensionGrantRecord")
	protected List<PensionGrantRecord> pensionGrantRecord;
	@XmlElement(name = "LowInsuranceSuccorRecord")
	protected List<LowInsuranceSuccorRecord> lowInsuranceSuccorRecord;
	@XmlElement(name = "AdminAwardRecord")
	protected List<AdminAwardRecord> adminAwardRecord;
	@XmlElement(name = "QualificationRecord")
	protected List<QualificationRecord> qualificationRecord;
	@XmlElement(name = "VehicleMortgageRecord")
	protected List<VehicleMortgageRecord> vehicleMortgageRecord;
	@XmlElement(name = "TelecomPayRecord")
	protected List<TelecomPayRecord> telecomPayRecord;
	@XmlElement(name = "OveralSelfStatement")
	protected List<OveralSelfStatement> overalSelfStatement;
	@XmlElement(name = "OveralDissent")
	protected List<OveralDissent> overalDissent;
	@XmlElement(name = "QueryRecordSummary")
	protected List<QueryRecordSummary> queryRecordSummary;
	// queryRecordDetail is last in propOrder, so its elements are written after those of every
	// other list. Moving field declarations around does not change the output order; only
	// propOrder does.
	@XmlElement(name = "QueryRecordDetail")
	protected List<QueryRecordDetail> queryRecordDetail;
	// From here on, each field maps to an attribute of the root element rather than to a child
	// element. The annotation's name, not the field name, is what is matched in the XML, and XML
	// matches attribute names case-sensitively. Across these fields, names beginning with A or R
	// are Double, names beginning with F are String, and names beginning with N are BigInteger.
	// WorkTerm, LocalHouseFlag, LoanCount6, EduExperience and Querycount fall outside that
	// pattern; WorkTerm itself is a Double.
	@XmlAttribute(name = "WorkTerm")
	protected Double workTerm;
	// A Double attribute is parsed as an XML Schema double, so ACcBalGwo="1234.56" becomes 1234.56
	// and an absent attribute leaves null. Code such as double d = getACcBalGwo() unboxes and
	// throws NullPointerException when the attribute was absent.
	@XmlAttribute(name = "ACcBalGwo")
	protected Double aCcBalGwo;
	@XmlAttribute(name = "ACcCod")
	protected Double aCcCod;
	@XmlAttribute(name = "ACcCodFre")
	protected Double aCcCodFre;
	@XmlAttribute(name = "ACcCodSto")
	protected Double aCcCodSto;
	@XmlAttribute(name = "ACcsccBal")
	protected Double aCcsccBal;
	@XmlAttribute(name = "ACcsccDbmUns")
	protected Double aCcsccDbmUns;
	@XmlAttribute(name = "ACcsccShaUns")
	protected Double aCcsccShaUns;
	@XmlAttribute(name = "ACcsccUha")
	protected Double aCcsccUha;
	@XmlAttribute(name = "AHlCol12Max")
	protected Double aHlCol12Max;
	@XmlAttribute(name = "AHlCol12Sum")
	protected Double aHlCol12Sum;
	@XmlAttribute(name = "AHlCol612Max")
	protected Double aHlCol612Max;
	@XmlAttribute(name = "AHlCol612Sum")
	protected Double aHlCol612Sum;
	@XmlAttribute(name = "AHlMor12Max")
	protected Double aHlMor12Max;
	@XmlAttribute(name = "AHlMor12Sum")
	protected Double aHlMor12Sum;
	@XmlAttribute(name = "AHlMor612Max")
	protected Double aHlMor612Max;
	@XmlAttribute(name = "AHlMor612Sum")
	protected Double aHlMor612Sum;
	@XmlAttribute(name = "AHlMor612HfCloMax")
	protected Double aHlMor612HfCloMax;
	@XmlAttribute(name = "AHlMor612HfCloSum")
	protected Double aHlMor612HfCloSum;
	@XmlAttribute(name = "AHlMor612HfOsMax")
	protected Double aHlMor612HfOsMax;
	@XmlAttribute(name = "AHlMor612HfOsSum")
	protected Double aHlMor612HfOsSum;
	@XmlAttribute(name = "AHlMor12HfCloMax")
	protected Double aHlMor12HfCloMax;
	@XmlAttribute(name = "AHlMor12HfCloSum")
	protected Double aHlMor12HfCloSum;
	@XmlAttribute(name = "AHlMor12HfOsMax")
	protected Double aHlMor12HfOsMax;
	@XmlAttribute(name = "AHlMor12HfOsSum")
	protected Double aHlMor12HfOsSum;
	// The XML name AloanOs has a lowercase l, unlike ALoanBalGwo and ALoanCod just below. It must
	// appear in the XML exactly as written, and its accessors keep the same spelling.
	@XmlAttribute(name = "AloanOs")
	protected Double aloanOs;
	@XmlAttribute(name = "ALoanBalGwo")
	protected Double aLoanBalGwo;
	@XmlAttribute(name = "ALoanCod")
	protected Double aLoanCod;
	@XmlAttribute(name = "ACcOs")
	protected Double aCcOs;
	// AccsccOs is spelled with lowercase c's, unlike ACcsccBal above. The XML must carry this
	// exact spelling for the value to land in this field.
	@XmlAttribute(name = "AccsccOs")
	protected Double accsccOs;
	@XmlAttribute(name = "AOsAvgCcL6M")
	protected Double aOsAvgCcL6M;
	@XmlAttribute(name = "AOsMaxCcscc")
	protected Double aOsMaxCcscc;
	@XmlAttribute(name = "ALoanAmt")
	protected Double aLoanAmt;
	@XmlAttribute(name = "AOsPl")
	protected Double aOsPl;
	@XmlAttribute(name = "APlBalUns")
	protected Double aPlBalUns;
	@XmlAttribute(name = "APlDbmUns")
	protected Double aPlDbmUns;
	@XmlAttribute(name = "ASccBalGwo")
	protected Double aSccBalGwo;
	@XmlAttribute(name = "ASccUcl")
	protected Double aSccUcl;
	@XmlAttribute(name = "ASccUclFre")
	protected Double aSccUclFre;
	@XmlAttribute(name = "ASccUclSto")
	protected Double aSccUclSto;
	@XmlAttribute(name = "AVlMax")
	protected Double aVlMax;
	@XmlAttribute(name = "AVlSum")
	protected Double aVlSum;
	// String attributes are kept as the attribute text with no check against any set of allowed
	// values. Callers comparing them must handle both arbitrary text and null themselves.
	@XmlAttribute(name = "FAccfund6M")
	protected String fAccfund6M;
	@XmlAttribute(name = "FAr")
	protected String fAr;
	@XmlAttribute(name = "FBlkRcd")
	protected String fBlkRcd;
	@XmlAttribute(name = "FEnd6M")
	protected String fEnd6M;
	@XmlAttribute(name = "FFe")
	protected String fFe;
	@XmlAttribute(name = "FGr")
	protected String fGr;
	@XmlAttribute(name = "FGuaC5SAbn")
	protected String fGuaC5SAbn;
	@XmlAttribute(name = "FLoanC5SAbn")
	protected String fLoanC5SAbn;
	@XmlAttribute(name = "FMpl")
	protected String fMpl;
	@XmlAttribute(name = "FThreenon")
	protected String fThreenon;
	@XmlAttribute(name = "FWithhlMortgaged")
	protected String fWithhlMortgaged;
	// BigInteger attributes are parsed as XML Schema integers, so they accept whole numbers of any
	// size. A fractional form such as 2.5 is not an integer lexical form. Compare these values
	// with equals or compareTo, since == compares references.
	@XmlAttribute(name = "NAccfundTomReg")
	protected BigInteger nAccfundTomReg;
	@XmlAttribute(name = "NCcActive")
	protected BigInteger nCcActive;
	@XmlAttribute(name = "NCcM1Od12M1000")
	protected BigInteger nCcM1Od12M1000;
	@XmlAttribute(name = "NCcM1Od24M1000")
	protected BigInteger nCcM1Od24M1000;
	@XmlAttribute(name = "NCcM1Od6M1000")
	protected BigInteger nCcM1Od6M1000;
	@XmlAttribute(name = "NCcOd12M1000")
	protected BigInteger nCcOd12M1000;
	@XmlAttribute(name = "NCcOd24M1000")
	protected BigInteger nCcOd24M1000;
	@XmlAttribute(name = "NCcOd6M1000")
	protected BigInteger nCcOd6M1000;
	@XmlAttribute(name = "NCcRevolving")
	protected BigInteger nCcRevolving;
	@XmlAttribute(name = "NCcsccClo")
	protected BigInteger nCcsccClo;
	@XmlAttribute(name = "NCusPay12M")
	protected BigInteger nCusPay12M;
	@XmlAttribute(name = "NDayTodayRep")
	protected BigInteger nDayTodayRep;
	@XmlAttribute(name = "NFe")
	protected BigInteger nFe;
	@XmlAttribute(name = "NGuaDueOs")
	protected BigInteger nGuaDueOs;
	// LocalHouseFlag sits among the count attributes but is a String, so it holds text rather than
	// a parsed number. Its XML name does not begin with N like the names around it.
	@XmlAttribute(name = "LocalHouseFlag")
	protected String localHouseFlag;
	@XmlAttribute(name = "NHlCol12")
	protected BigInteger nHlCol12;
	@XmlAttribute(name = "NHlCol612")
	protected BigInteger nHlCol612;
	@XmlAttribute(name = "NHlColClo")
	protected BigInteger nHlColClo;
	@XmlAttribute(name = "NHlColOs")
	protected BigInteger nHlColOs;
	@XmlAttribute(name = "NHlMor12")
	protected BigInteger nHlMor12;
	@XmlAttribute(name = "NHlMor612")
	protected BigInteger nHlMor612;
	@XmlAttribute(name = "NHlMorClo")
	protected BigInteger nHlMorClo;
	@XmlAttribute(name = "NHlMorOs")
	protected BigInteger nHlMorOs;
	@XmlAttribute(name = "NHlMortgaged")
	protected BigInteger nHlMortgaged;
	@XmlAttribute(name = "NInquiryLoanccL12M")
	protected BigInteger nInquiryLoanccL12M;
	// The XML name Nloan has a lowercase l, unlike NLoanDueOs and the other NLoan names below. The
	// accessors keep that spelling as getNloan and setNloan.
	@XmlAttribute(name = "Nloan")
	protected BigInteger nloan;
	@XmlAttribute(name = "NLoanDueOs")
	protected BigInteger nLoanDueOs;
	@XmlAttribute(name = "NLoanM112MAcc")
	protected BigInteger nLoanM112MAcc;
	@XmlAttribute(name = "NLoanM124MAcc")
	protected BigInteger nLoanM124MAcc;
	@XmlAttribute(name = "NLoanM16MAcc")
	protected BigInteger nLoanM16MAcc;
	@XmlAttribute(name = "NLoanOd12M")
	protected BigInteger nLoanOd12M;
	@XmlAttribute(name = "NLoanOd24M")
	protected BigInteger nLoanOd24M;
	@XmlAttribute(name = "NLoanOd6M")
	protected BigInteger nLoanOd6M;
	@XmlAttribute(name = "NLoanccInq6M")
	protected BigInteger nLoanccInq6M;
	// LoanCount6 is a BigInteger like its neighbours, even though its XML name does not begin with
	// N.
	@XmlAttribute(name = "LoanCount6")
	protected BigInteger loanCount6;
	// The field nm1L3M binds to the attribute NM1L3M. Only the annotation decides the XML name, so
	// the lowercase letters at the start of the field name have no effect on the XML.
	@XmlAttribute(name = "NM1L3M")
	protected BigInteger nm1L3M;
	@XmlAttribute(name = "NM1L6M")
	protected BigInteger nm1L6M;
	@XmlAttribute(name = "NMpl5000")
	protected BigInteger nMpl5000;
	@XmlAttribute(name = "NMplBank")
	protected BigInteger nMplBank;
	@XmlAttribute(name = "NMplNotbank")
	protected BigInteger nMplNotbank;
	@XmlAttribute(name = "NPblClo")
	protected BigInteger nPblClo;
	@XmlAttribute(name = "NPblOs")
	protected BigInteger nPblOs;
	@XmlAttribute(name = "NPl")
	protected BigInteger nPl;
	// The XML name NccsccOd12m ends in a lowercase m, while the field nccsccOd12M and its
	// accessors end in an uppercase M. Documents must use the lowercase form, because attribute
	// names are matched case-sensitively.
	@XmlAttribute(name = "NccsccOd12m")
	protected BigInteger nccsccOd12M;
	@XmlAttribute(name = "NSccM1Od12M1000")
	protected BigInteger nSccM1Od12M1000;
	@XmlAttribute(name = "NSccM1Od24M1000")
	protected BigInteger nSccM1Od24M1000;
	@XmlAttribute(name = "NSccM1Od6M1000")
	protected BigInteger nSccM1Od6M1000;
	@XmlAttribute(name = "NSccOd12M1000")
	protected BigInteger nSccOd12M1000;
	@XmlAttribute(name = "NSccOd24M1000")
	protected BigInteger nSccOd24M1000;
	@XmlAttribute(name = "NSccOd6M1000")
	protected BigInteger nSccOd6M1000;
	@XmlAttribute(name = "NVintage")
	protected BigInteger nVintage;
	@XmlAttribute(name = "NVintageCc")
	protected BigInteger nVintageCc;
	@XmlAttribute(name = "NVintageLoan")
	protected BigInteger nVintageLoan;
	@XmlAttribute(name = "NLoanMob")
	protected BigInteger nLoanMob;
	@XmlAttribute(name = "NccsccVMob")
	protected BigInteger nccsccVMob;
	@XmlAttribute(name = "NVl")
	protected BigInteger nVl;
	// The R attributes are Doubles taken as the XML gives them, with no range enforced here.
	// Negative values and the XML Schema forms INF and NaN all parse.
	@XmlAttribute(name = "RUsageCcscc")
	protected Double rUsageCcscc;
	@XmlAttribute(name = "RRevolvingUsageCcL1M")
	protected Double rRevolvingUsageCcL1M;
	@XmlAttribute(name = "RUsageCcL6M")
	protected Double rUsageCcL6M;
	@XmlAttribute(name = "RUsagePlCcL1M")
	protected Double rUsagePlCcL1M;
	// The A attributes resume here after the R group. Declaration position only affects how the
	// fields are listed, because XML gives no meaning to the order of attributes on an element.
	@XmlAttribute(name = "APlStOs")
	protected Double aPlStOs;
	@XmlAttribute(name = "APlNstOs")
	protected Double aPlNstOs;
	@XmlAttribute(name = "APlSt")
	protected Double aPlSt;
	@XmlAttribute(name = "APlNst")
	protected Double aPlNst;
	@XmlAttribute(name = "APlStPmt")
	protected Double aPlStPmt;
	// These nine attributes form a three-by-three grid of names: InstLoan, InstCc and InstLoancc,
	// each combined with L3M, L6M and L12M. Each one is an independent BigInteger, and nothing
	// here checks one against another.
	@XmlAttribute(name = "NInquiryInstLoanL3M")
	protected BigInteger nInquiryInstLoanL3M;
	@XmlAttribute(name = "NInquiryInstCcL3M")
	protected BigInteger nInquiryInstCcL3M;
	@XmlAttribute(name = "NInquiryInstLoanccL3M")
	protected BigInteger nInquiryInstLoanccL3M;
	@XmlAttribute(name = "NInquiryInstLoanL6M")
	protected BigInteger nInquiryInstLoanL6M;
	@XmlAttribute(name = "NInquiryInstCcL6M")
	protected BigInteger nInquiryInstCcL6M;
	@XmlAttribute(name = "NInquiryInstLoanccL6M")
	protected BigInteger nInquiryInstLoanccL6M;
	@XmlAttribute(name = "NInquiryInstLoanL12M")
	protected BigInteger nInquiryInstLoanL12M;
	@XmlAttribute(name = "NInquiryInstCcL12M")
	protected BigInteger nInquiryInstCcL12M;
	@XmlAttribute(name = "NInquiryInstLoanccL12M")
	protected BigInteger nInquiryInstLoanccL12M;
	// FWithhl is a separate attribute from FWithhlMortgaged above. Both are Strings, and each is
	// filled only from its own exact XML name.
	@XmlAttribute(name = "FWithhl")
	protected String fWithhl;
	// NVintageLoanAll is independent of NVintageLoan above. Setting one never changes the other.
	@XmlAttribute(name = "NVintageLoanAll")
	protected BigInteger nVintageLoanAll;
	@XmlAttribute(name = "RUsageCcL1M")
	protected Double rUsageCcL1M;
	@XmlAttribute(name = "RRevolvingUsageCcL6M")
	protected Double rRevolvingUsageCcL6M;
	@XmlAttribute(name = "NM1HlL3MMortgaged")
	protected BigInteger nm1HlL3MMortgaged;
	@XmlAttribute(name = "NM1HlL12MMortgaged")
	protected BigInteger nm1HlL12MMortgaged;
	@XmlAttribute(name = "RUsagePlCcsccL1M")
	protected Double rUsagePlCcsccL1M;
	@XmlAttribute(name = "AOsCc")
	protected Double aOsCc;
	@XmlAttribute(name = "AOsCcRevolving")
	protected Double aOsCcRevolving;
	// EduExperience is a String with no N, A, R or F prefix; it is read as plain text.
	@XmlAttribute(name = "EduExperience")
	protected String eduExperience;
	// Querycount is a single attribute spelled with a lowercase c. Nothing here keeps its value in
	// step with the sizes of the QueryRecordSummary or QueryRecordDetail lists.
	@XmlAttribute(name = "Querycount")
	protected BigInteger querycount;
	
	// Returns the live list behind the field. On the first call with a null field, it creates an
	// empty ArrayList and stores it, so getCreditReportOverview().add(x) both builds the list and
	// records x for marshalling. After this call the field is never null again, and an empty list
	// marshals to no elements.
	public List<CreditReportOverview> getCreditReportOverview() {
		if (creditReportOverview == null)
			creditReportOverview = new ArrayList<>();
		return this.creditReportOverview;
	}
	
	// Uses the same create-on-first-use pattern as the other list getters. Changes made through
	// the returned list are changes to this object's state.
	public List<IdentifyInfo> getIdentifyInfo() {
		if (identifyInfo == null)
			identifyInfo = new ArrayList<>();
		return this.identifyInfo;
	}

	public List<SpouseInfo> getSpouseInfo() {
		if (spouseInfo == null)
			spouseInfo = new ArrayList<>();
		return this.spouseInfo;
	}

	public List<ResidenceInfo> getResidenceInfo() {
		if (residenceInfo == null)
			residenceInfo = new ArrayList<>();
		return this.residenceInfo;
	}

	public List<ProfessionInfo> getProfessionInfo() {
		if (professionInfo == null)
			professionInfo = new ArrayList<>();
		return this.professionInfo;
	}

	public List<CreditTip> getCreditTip() {
		if (creditTip == null)
			creditTip = new ArrayList<>();
		return this.creditTip;
	}

	public List<OverdueViolateSummary> getOverdueViolateSummary() {
		if (overdueViolateSummary == null)
			overdueViolateSummary = new ArrayList<>();
		return this.overdueViolateSummary;
	}

	public List<CreditDebtSummary> getCreditDebtSummary() {
		if (creditDebtSummary == null)
			creditDebtSummary = new ArrayList<>();
		return this.creditDebtSummary;
	}

	public List<AssetDisposal> getAssetDisposal() {
		if (assetDisposal == null)
			assetDisposal = new ArrayList<>();
		return this.assetDisposal;
	}

	public List<GuarantorCompensation> getGuarantorCompensation() {
		if (guarantorCompensation == null)
			guarantorCompensation = new ArrayList<>();
		return this.guarantorCompensation;
	}

	// There is no setLoanInfo. To replace the contents, clear the returned list and refill it, for
	// example getLoanInfo().clear() followed by addAll(newItems).
	public List<LoanInfo> getLoanInfo() {
		if (loanInfo == null)
			loanInfo = new ArrayList<>();
		return this.loanInfo;
	}

	public List<CreditCardInfo> getCreditCardInfo() {
		if (creditCardInfo == null)
			creditCardInfo = new ArrayList<>();
		return this.creditCardInfo;
	}

	public List<QuasiCreditCardInfo> getQuasiCreditCardInfo() {
		if (quasiCreditCardInfo == null)
			quasiCreditCardInfo = new ArrayList<>();
		return this.quasiCreditCardInfo;
	}

	public List<GuaranteeInfo> getGuaranteeInfo() {
		if (guaranteeInfo == null)
			guaranteeInfo = new ArrayList<>();
		return this.guaranteeInfo;
	}

	public List<OweTaxRecord> getOweTaxRecord() {
		if (oweTaxRecord == null)
			oweTaxRecord = new ArrayList<>();
		return this.oweTaxRecord;
	}

	public List<CivilJudgementRecord> getCivilJudgementRecord() {
		if (civilJudgementRecord == null)
			civilJudgementRecord = new ArrayList<>();
		return this.civilJudgementRecord;
	}

	public List<ForceExecutRecord> getForceExecutRecord() {
		if (forceExecutRecord == null)
			forceExecutRecord = new ArrayList<>();
		return this.forceExecutRecord;
	}

	public List<AdminPunishmentRecord> getAdminPunishmentRecord() {
		if (adminPunishmentRecord == null)
			adminPunishmentRecord = new ArrayList<>();
		return this.adminPunishmentRecord;
	}

	public List<HouseFundPayRecord> getHouseFundPayRecord() {
		if (houseFundPayRecord == null)
			houseFundPayRecord = new ArrayList<>();
		return this.houseFundPayRecord;
	}

	public List<PensionDepositRecord> getPensionDepositRecord() {
		if (pensionDepositRecord == null)
			pensionDepositRecord = new ArrayList<>();
		return this.pensionDepositRecord;
	}

	public List<PensionGrantRecord> getPensionGrantRecord() {
		if (pensionGrantRecord == null)
			pensionGrantRecord = new ArrayList<>();
		return this.pensionGrantRecord;
	}

	public List<LowInsuranceSuccorRecord> getLowInsuranceSuccorRecord() {
		if (lowInsuranceSuccorRecord == null)
			lowInsuranceSuccorRecord = new ArrayList<>();
		return this.lowInsuranceSuccorRecord;
	}

	public List<AdminAwardRecord> getAdminAwardRecord() {
		if (adminAwardRecord == null)
			adminAwardRecord = new ArrayList<>();
		return this.adminAwardRecord;
	}

	public List<QualificationRecord> getQualificationRecord() {
		if (qualificationRecord == null)
			qualificationRecord = new ArrayList<>();
		return this.qualificationRecord;
	}

	public List<VehicleMortgageRecord> getVehicleMortgageRecord() {
		if (vehicleMortgageRecord == null)
			vehicleMortgageRecord = new ArrayList<>();
		return this.vehicleMortgageRecord;
	}

	// With no TelecomPayRecord children present, this returns an empty list rather than null. A
	// list of size zero therefore means either that no elements were present or that all of them
	// were removed.
	public List<TelecomPayRecord> getTelecomPayRecord() {
		if (telecomPayRecord == null)
			telecomPayRecord = new ArrayList<>();
		return this.telecomPayRecord;
	}

	public List<OveralSelfStatement> getOveralSelfStatement() {
		if (overalSelfStatement == null)
			overalSelfStatement = new ArrayList<>();
		return this.overalSelfStatement;
	}

	public List<OveralDissent> getOveralDissent() {
		if (overalDissent == null)
			overalDissent = new ArrayList<>();
		return this.overalDissent;
	}

	public List<QueryRecordSummary> getQueryRecordSummary() {
		if (queryRecordSummary == null)
			queryRecordSummary = new ArrayList<>();
		return this.queryRecordSummary;
	}

	// Entries added here are marshalled after every other list, following the last position of
	// queryRecordDetail in propOrder.
	public List<QueryRecordDetail> getQueryRecordDetail() {
		if (queryRecordDetail == null)
			queryRecordDetail = new ArrayList<>();
		return this.queryRecordDetail;
	}

	// Returns null when the WorkTerm attribute was absent, not 0.0, so test for null before
	// unboxing.
	public Double getWorkTerm() {
		return workTerm;
	}

	// Passing null drops WorkTerm from marshalled output. Unmarshalling writes the field directly
	// and never calls this setter.
	public void setWorkTerm(Double value) {
		this.workTerm = value;
	}

	// Accessor names follow the XML attribute spelling, so aCcBalGwo is read through getACcBalGwo.
	public Double getACcBalGwo() {
		return aCcBalGwo;
	}

	public void setACcBalGwo(Double value) {
		this.aCcBalGwo = value;
	}

	public Double getACcCod() {
		return aCcCod;
	}

	public void setACcCod(Double value) {
		this.aCcCod = value;
	}

	public Double getACcCodFre() {
		return aCcCodFre;
	}

	public void setACcCodFre(Double value) {
		this.aCcCodFre = value;
	}

	public Double getACcCodSto() {
		return aCcCodSto;
	}

	public void setACcCodSto(Double value) {
		this.aCcCodSto = value;
	}

	public Double getACcsccBal() {
		return aCcsccBal;
	}

	public void setACcsccBal(Double value) {
		this.aCcsccBal = value;
	}

	public Double getACcsccDbmUns() {
		return aCcsccDbmUns;
	}

	public void setACcsccDbmUns(Double value) {
		this.aCcsccDbmUns = value;
	}

	public Double getACcsccShaUns() {
		return aCcsccShaUns;
	}

	public void setACcsccShaUns(Double value) {
		this.aCcsccShaUns = value;
	}

	public Double getACcsccUha() {
		return aCcsccUha;
	}

	public void setACcsccUha(Double value) {
		this.aCcsccUha = value;
	}

	public Double getAHlCol12Max() {
		return aHlCol12Max;
	}

	public void setAHlCol12Max(Double value) {
		this.aHlCol12Max = value;
	}

	public Double getAHlCol12Sum() {
		return aHlCol12Sum;
	}

	public void setAHlCol12Sum(Double value) {
		this.aHlCol12Sum = value;
	}

	public Double getAHlCol612Max() {
		return aHlCol612Max;
	}

	public void setAHlCol612Max(Double value) {
		this.aHlCol612Max = value;
	}

	public Double getAHlCol612Sum() {
		return aHlCol612Sum;
	}

	public void setAHlCol612Sum(Double value) {
		this.aHlCol612Sum = value;
	}

	public Double getAHlMor12Max() {
		return aHlMor12Max;
	}

	public void setAHlMor12Max(Double value) {
		this.aHlMor12Max = value;
	}

	public Double getAHlMor12Sum() {
		return aHlMor12Sum;
	}

	public void setAHlMor12Sum(Double value) {
		this.aHlMor12Sum = value;
	}

	public Double getAHlMor612Max() {
		return aHlMor612Max;
	}

	public void setAHlMor612Max(Double value) {
		this.aHlMor612Max = value;
	}

	public Double getAHlMor612Sum() {
		return aHlMor612Sum;
	}

	public void setAHlMor612Sum(Double value) {
		this.aHlMor612Sum = value;
	}

	public Double getAHlMor612HfCloMax() {
		return aHlMor612HfCloMax;
	}

	public void setAHlMor612HfCloMax(Double value) {
		this.aHlMor612HfCloMax = value;
	}

	public Double getAHlMor612HfCloSum() {
		return aHlMor612HfCloSum;
	}

	public void setAHlMor612HfCloSum(Double value) {
		this.aHlMor612HfCloSum = value;
	}

	public Double getAHlMor612HfOsMax() {
		return aHlMor612HfOsMax;
	}

	public void setAHlMor612HfOsMax(Double value) {
		this.aHlMor612HfOsMax = value;
	}

	public Double getAHlMor612HfOsSum() {
		return aHlMor612HfOsSum;
	}

	public void setAHlMor612HfOsSum(Double value) {
		this.aHlMor612HfOsSum = value;
	}

	public Double getAHlMor12HfCloMax() {
		return aHlMor12HfCloMax;
	}

	public void setAHlMor12HfCloMax(Double value) {
		this.aHlMor12HfCloMax = value;
	}

	public Double getAHlMor12HfCloSum() {
		return aHlMor12HfCloSum;
	}

	public void setAHlMor12HfCloSum(Double value) {
		this.aHlMor12HfCloSum = value;
	}

	public Double getAHlMor12HfOsMax() {
		return aHlMor12HfOsMax;
	}

	public void setAHlMor12HfOsMax(Double value) {
		this.aHlMor12HfOsMax = value;
	}

	public Double getAHlMor12HfOsSum() {
		return aHlMor12HfOsSum;
	}

	public void setAHlMor12HfOsSum(Double value) {
		this.aHlMor12HfOsSum = value;
	}

	// Keeps the lowercase l of the AloanOs attribute, so it sits apart from getALoanBalGwo and
	// getALoanCod.
	public Double getAloanOs() {
		return aloanOs;
	}

	public void setAloanOs(Double value) {
		this.aloanOs = value;
	}

	public Double getALoanBalGwo() {
		return aLoanBalGwo;
	}

	public void setALoanBalGwo(Double value) {
		this.aLoanBalGwo = value;
	}

	public Double getALoanCod() {
		return aLoanCod;
	}

	public void setALoanCod(Double value) {
		this.aLoanCod = value;
	}

	public Double getACcOs() {
		return aCcOs;
	}

	public void setACcOs(Double value) {
		this.aCcOs = value;
	}

	// Returns the value of the AccsccOs attribute, which is separate from ACcsccBal and the other
	// ACcscc values.
	public Double getAccsccOs() {
		return accsccOs;
	}

	public void setAccsccOs(Double value) {
		this.accsccOs = value;
	}

	public Double getAOsAvgCcL6M() {
		return aOsAvgCcL6M;
	}

	public void setAOsAvgCcL6M(Double value) {
		this.aOsAvgCcL6M = value;
	}

	public Double getAOsMaxCcscc() {
		return aOsMaxCcscc;
	}

	public void setAOsMaxCcscc(Double value) {
		this.aOsMaxCcscc = value;
	}

	public Double getALoanAmt() {
		return aLoanAmt;
	}

	public void setALoanAmt(Double value) {
		this.aLoanAmt = value;
	}

	public Double getAOsPl() {
		return aOsPl;
	}

	public void setAOsPl(Double value) {
		this.aOsPl = value;
	}

	public Double getAPlBalUns() {
		return aPlBalUns;
	}

	public void setAPlBalUns(Double value) {
		this.aPlBalUns = value;
	}

	public Double getAPlDbmUns() {
		return aPlDbmUns;
	}

	public void setAPlDbmUns(Double value) {
		this.aPlDbmUns = value;
	}

	public Double getASccBalGwo() {
		return aSccBalGwo;
	}

	public void setASccBalGwo(Double value) {
		this.aSccBalGwo = value;
	}

	public Double getASccUcl() {
		return aSccUcl;
	}

	public void setASccUcl(Double value) {
		this.aSccUcl = value;
	}

	public Double getASccUclFre() {
		return aSccUclFre;
	}

	public void setASccUclFre(Double value) {
		this.aSccUclFre = value;
	}

	public Double getASccUclSto() {
		return aSccUclSto;
	}

	public void setASccUclSto(Double value) {
		this.aSccUclSto = value;
	}

	public Double getAVlMax() {
		return aVlMax;
	}

	public void setAVlMax(Double value) {
		this.aVlMax = value;
	}

	public Double getAVlSum() {
		return aVlSum;
	}

	public void setAVlSum(Double value) {
		this.aVlSum = value;
	}

	// Returns the raw attribute text or null. No trimming or case folding is done here.
	public String getFAccfund6M() {
		return fAccfund6M;
	}

	public void setFAccfund6M(String value) {
		this.fAccfund6M = value;
	}

	public String getFAr() {
		return fAr;
	}

	public void setFAr(String value) {
		this.fAr = value;
	}

	public String getFBlkRcd() {
		return fBlkRcd;
	}

	public void setFBlkRcd(String value) {
		this.fBlkRcd = value;
	}

	public String getFEnd6M() {
		return fEnd6M;
	}

	public void setFEnd6M(String value) {
		this.fEnd6M = value;
	}

	public String getFFe() {
		return fFe;
	}

	public void setFFe(String value) {
		this.fFe = value;
	}

	public String getFGr() {
		return fGr;
	}

	public void setFGr(String value) {
		this.fGr = value;
	}

	public String getFGuaC5SAbn() {
		return fGuaC5SAbn;
	}

	public void setFGuaC5SAbn(String value) {
		this.fGuaC5SAbn = value;
	}

	public String getFLoanC5SAbn() {
		return fLoanC5SAbn;
	}

	public void setFLoanC5SAbn(String value) {
		this.fLoanC5SAbn = value;
	}

	public String getFMpl() {
		return fMpl;
	}

	public void setFMpl(String value) {
		this.fMpl = value;
	}

	public String getFThreenon() {
		return fThreenon;
	}

	public void setFThreenon(String value) {
		this.fThreenon = value;
	}

	public String getFWithhlMortgaged() {
		return fWithhlMortgaged;
	}

	public void setFWithhlMortgaged(String value) {
		this.fWithhlMortgaged = value;
	}

	// Calling intValue() on a result above the int range keeps only the low 32 bits, so 4294967297
	// becomes 1. intValueExact() throws ArithmeticException instead.
	public BigInteger getNAccfundTomReg() {
		return nAccfundTomReg;
	}

	public void setNAccfundTomReg(BigInteger value) {
		this.nAccfundTomReg = value;
	}

	public BigInteger getNCcActive() {
		return nCcActive;
	}

	public void setNCcActive(BigInteger value) {
		this.nCcActive = value;
	}

	public BigInteger getNCcM1Od12M1000() {
		return nCcM1Od12M1000;
	}

	public void setNCcM1Od12M1000(BigInteger value) {
		this.nCcM1Od12M1000 = value;
	}

	public BigInteger getNCcM1Od24M1000() {
		return nCcM1Od24M1000;
	}

	public void setNCcM1Od24M1000(BigInteger value) {
		this.nCcM1Od24M1000 = value;
	}

	public BigInteger getNCcM1Od6M1000() {
		return nCcM1Od6M1000;
	}

	public void setNCcM1Od6M1000(BigInteger value) {
		this.nCcM1Od6M1000 = value;
	}

	public BigInteger getNCcOd12M1000() {
		return nCcOd12M1000;
	}

	public void setNCcOd12M1000(BigInteger value) {
		this.nCcOd12M1000 = value;
	}

	public BigInteger getNCcOd24M1000() {
		return nCcOd24M1000;
	}

	public void setNCcOd24M1000(BigInteger value) {
		this.nCcOd24M1000 = value;
	}

	public BigInteger getNCcOd6M1000() {
		return nCcOd6M1000;
	}

	public void setNCcOd6M1000(BigInteger value) {
		this.nCcOd6M1000 = value;
	}

	public BigInteger getNCcRevolving() {
		return nCcRevolving;
	}

	public void setNCcRevolving(BigInteger value) {
		this.nCcRevolving = value;
	}

	public BigInteger getNCcsccClo() {
		return nCcsccClo;
	}

	public void setNCcsccClo(BigInteger value) {
		this.nCcsccClo = value;
	}

	public BigInteger getNCusPay12M() {
		return nCusPay12M;
	}

	public void setNCusPay12M(BigInteger value) {
		this.nCusPay12M = value;
	}

	public BigInteger getNDayTodayRep() {
		return nDayTodayRep;
	}

	public void setNDayTodayRep(BigInteger value) {
		this.nDayTodayRep = value;
	}

	public BigInteger getNFe() {
		return nFe;
	}

	public void setNFe(BigInteger value) {
		this.nFe = value;
	}

	public BigInteger getNGuaDueOs() {
		return nGuaDueOs;
	}

	public void setNGuaDueOs(BigInteger value) {
		this.nGuaDueOs = value;
	}

	// Returns text, not a number, even though the surrounding accessors return BigInteger.
	public String getLocalHouseFlag() {
		return localHouseFlag;
	}

	public void setLocalHouseFlag(String value) {
		this.localHouseFlag = value;
	}

	public BigInteger getNHlCol12() {
		return nHlCol12;
	}

	public void setNHlCol12(BigInteger value) {
		this.nHlCol12 = value;
	}

	public BigInteger getNHlCol612() {
		return nHlCol612;
	}

	public void setNHlCol612(BigInteger value) {
		this.nHlCol612 = value;
	}

	public BigInteger getNHlColClo() {
		return nHlColClo;
	}

	public void setNHlColClo(BigInteger value) {
		this.nHlColClo = value;
	}

	public BigInteger getNHlColOs() {
		return nHlColOs;
	}

	public void setNHlColOs(BigInteger value) {
		this.nHlColOs = value;
	}

	public BigInteger getNHlMor12() {
		return nHlMor12;
	}

	public void setNHlMor12(BigInteger value) {
		this.nHlMor12 = value;
	}

	public BigInteger getNHlMor612() {
		return nHlMor612;
	}

	public void setNHlMor612(BigInteger value) {
		this.nHlMor612 = value;
	}

	public BigInteger getNHlMorClo() {
		return nHlMorClo;
	}

	public void setNHlMorClo(BigInteger value) {
		this.nHlMorClo = value;
	}

	public BigInteger getNHlMorOs() {
		return nHlMorOs;
	}

	public void setNHlMorOs(BigInteger value) {
		this.nHlMorOs = value;
	}

	public BigInteger getNHlMortgaged() {
		return nHlMortgaged;
	}

	public void setNHlMortgaged(BigInteger value) {
		this.nHlMortgaged = value;
	}

	public BigInteger getNInquiryLoanccL12M() {
		return nInquiryLoanccL12M;
	}

	public void setNInquiryLoanccL12M(BigInteger value) {
		this.nInquiryLoanccL12M = value;
	}

	// Spelled getNloan to match the Nloan attribute; it has no link to getNLoanDueOs or the other
	// NLoan getters.
	public BigInteger getNloan() {
		return nloan;
	}

	public void setNloan(BigInteger value) {
		this.nloan = value;
	}

	public BigInteger getNLoanDueOs() {
		return nLoanDueOs;
	}

	public void setNLoanDueOs(BigInteger value) {
		this.nLoanDueOs = value;
	}

	public BigInteger getNLoanM112MAcc() {
		return nLoanM112MAcc;
	}

	public void setNLoanM112MAcc(BigInteger value) {
		this.nLoanM112MAcc = value;
	}

	public BigInteger getNLoanM124MAcc() {
		return nLoanM124MAcc;
	}

	public void setNLoanM124MAcc(BigInteger value) {
		this.nLoanM124MAcc = value;
	}

	public BigInteger getNLoanM16MAcc() {
		return nLoanM16MAcc;
	}

	public void setNLoanM16MAcc(BigInteger value) {
		this.nLoanM16MAcc = value;
	}

	public BigInteger getNLoanOd12M() {
		return nLoanOd12M;
	}

	public void setNLoanOd12M(BigInteger value) {
		this.nLoanOd12M = value;
	}

	public BigInteger getNLoanOd24M() {
		return nLoanOd24M;
	}

	public void setNLoanOd24M(BigInteger value) {
		this.nLoanOd24M = value;
	}

	public BigInteger getNLoanOd6M() {
		return nLoanOd6M;
	}

	public void setNLoanOd6M(BigInteger value) {
		this.nLoanOd6M = value;
	}

	public BigInteger getNLoanccInq6M() {
		return nLoanccInq6M;
	}

	public void setNLoanccInq6M(BigInteger value) {
		this.nLoanccInq6M = value;
	}

	// Returns null when LoanCount6 was absent; otherwise a BigInteger of any size.
	public BigInteger getLoanCount6() {
		return loanCount6;
	}

	public void setLoanCount6(BigInteger value) {
		this.loanCount6 = value;
	}

	// The getter name follows the attribute NM1L3M, not the field name nm1L3M.
	public BigInteger getNM1L3M() {
		return nm1L3M;
	}

	public void setNM1L3M(BigInteger value) {
		this.nm1L3M = value;
	}

	public BigInteger getNM1L6M() {
		return nm1L6M;
	}

	public void setNM1L6M(BigInteger value) {
		this.nm1L6M = value;
	}

	public BigInteger getNMpl5000() {
		return nMpl5000;
	}

	public void setNMpl5000(BigInteger value) {
		this.nMpl5000 = value;
	}

	public BigInteger getNMplBank() {
		return nMplBank;
	}

	public void setNMplBank(BigInteger value) {
		this.nMplBank = value;
	}

	public BigInteger getNMplNotbank() {
		return nMplNotbank;
	}

	public void setNMplNotbank(BigInteger value) {
		this.nMplNotbank = value;
	}

	public BigInteger getNPblClo() {
		return nPblClo;
	}

	public void setNPblClo(BigInteger value) {
		this.nPblClo = value;
	}

	public BigInteger getNPblOs() {
		return nPblOs;
	}

	public void setNPblOs(BigInteger value) {
		this.nPblOs = value;
	}

	public BigInteger getNPl() {
		return nPl;
	}

	public void setNPl(BigInteger value) {
		this.nPl = value;
	}

	// This getter ends in an uppercase M, while the attribute it reads is NccsccOd12m with a
	// lowercase m.
	public BigInteger getNccsccOd12M() {
		return nccsccOd12M;
	}

	public void setNccsccOd12M(BigInteger value) {
		this.nccsccOd12M = value;
	}

	public BigInteger getNSccM1Od12M1000() {
		return nSccM1Od12M1000;
	}

	public void setNSccM1Od12M1000(BigInteger value) {
		this.nSccM1Od12M1000 = value;
	}

	public BigInteger getNSccM1Od24M1000() {
		return nSccM1Od24M1000;
	}

	public void setNSccM1Od24M1000(BigInteger value) {
		this.nSccM1Od24M1000 = value;
	}

	public BigInteger getNSccM1Od6M1000() {
		return nSccM1Od6M1000;
	}

	public void setNSccM1Od6M1000(BigInteger value) {
		this.nSccM1Od6M1000 = value;
	}

	public BigInteger getNSccOd12M1000() {
		return nSccOd12M1000;
	}

	public void setNSccOd12M1000(BigInteger value) {
		this.nSccOd12M1000 = value;
	}

	public BigInteger getNSccOd24M1000() {
		return nSccOd24M1000;
	}

	public void setNSccOd24M1000(BigInteger value) {
		this.nSccOd24M1000 = value;
	}

	public BigInteger getNSccOd6M1000() {
		return nSccOd6M1000;
	}

	public void setNSccOd6M1000(BigInteger value) {
		this.nSccOd6M1000 = value;
	}

	public BigInteger getNVintage() {
		return nVintage;
	}

	public void setNVintage(BigInteger value) {
		this.nVintage = value;
	}

	public BigInteger getNVintageCc() {
		return nVintageCc;
	}

	public void setNVintageCc(BigInteger value) {
		this.nVintageCc = value;
	}

	public BigInteger getNVintageLoan() {
		return nVintageLoan;
	}

	public void setNVintageLoan(BigInteger value) {
		this.nVintageLoan = value;
	}

	public BigInteger getNLoanMob() {
		return nLoanMob;
	}

	public void setNLoanMob(BigInteger value) {
		this.nLoanMob = value;
	}

	public BigInteger getNccsccVMob() {
		return nccsccVMob;
	}

	public void setNccsccVMob(BigInteger value) {
		this.nccsccVMob = value;
	}

	public BigInteger getNVl() {
		return nVl;
	}

	public void setNVl(BigInteger value) {
		this.nVl = value;
	}

	// When comparing these Double results, note that Double.equals treats NaN as equal to itself
	// and treats 0.0 and -0.0 as different, unlike == on unboxed values.
	public Double getRUsageCcscc() {
		return rUsageCcscc;
	}

	public void setRUsageCcscc(Double value) {
		this.rUsageCcscc = value;
	}

	public Double getRRevolvingUsageCcL1M() {
		return rRevolvingUsageCcL1M;
	}

	public void setRRevolvingUsageCcL1M(Double value) {
		this.rRevolvingUsageCcL1M = value;
	}

	public Double getRUsageCcL6M() {
		return rUsageCcL6M;
	}

	public void setRUsageCcL6M(Double value) {
		this.rUsageCcL6M = value;
	}

	public Double getRUsagePlCcL1M() {
		return rUsagePlCcL1M;
	}

	public void setRUsagePlCcL1M(Double value) {
		this.rUsagePlCcL1M = value;
	}

	// Returns the APlStOs attribute, which is independent of APlNstOs, APlSt, APlNst and APlStPmt
	// that follow.
	public Double getAPlStOs() {
		return aPlStOs;
	}

	public void setAPlStOs(Double value) {
		this.aPlStOs = value;
	}

	public Double getAPlNstOs() {
		return aPlNstOs;
	}

	public void setAPlNstOs(Double value) {
		this.aPlNstOs = value;
	}

	public Double getAPlSt() {
		return aPlSt;
	}

	public void setAPlSt(Double value) {
		this.aPlSt = value;
	}

	public Double getAPlNst() {
		return aPlNst;
	}

	public void setAPlNst(Double value) {
		this.aPlNst = value;
	}

	public Double getAPlStPmt() {
		return aPlStPmt;
	}

	public void setAPlStPmt(Double value) {
		this.aPlStPmt = value;
	}

	// The first of the nine inquiry getters. Each returns only its own attribute, or null when
	// that attribute is absent.
	public BigInteger getNInquiryInstLoanL3M() {
		return nInquiryInstLoanL3M;
	}

	public void setNInquiryInstLoanL3M(BigInteger value) {
		this.nInquiryInstLoanL3M = value;
	}

	public BigInteger getNInquiryInstCcL3M() {
		return nInquiryInstCcL3M;
	}

	public void setNInquiryInstCcL3M(BigInteger value) {
		this.nInquiryInstCcL3M = value;
	}

	public BigInteger getNInquiryInstLoanccL3M() {
		return nInquiryInstLoanccL3M;
	}

	public void setNInquiryInstLoanccL3M(BigInteger value) {
		this.nInquiryInstLoanccL3M = value;
	}

	public BigInteger getNInquiryInstLoanL6M() {
		return nInquiryInstLoanL6M;
	}

	public void setNInquiryInstLoanL6M(BigInteger value) {
		this.nInquiryInstLoanL6M = value;
	}

	public BigInteger getNInquiryInstCcL6M() {
		return nInquiryInstCcL6M;
	}

	public void setNInquiryInstCcL6M(BigInteger value) {
		this.nInquiryInstCcL6M = value;
	}

	public BigInteger getNInquiryInstLoanccL6M() {
		return nInquiryInstLoanccL6M;
	}

	public void setNInquiryInstLoanccL6M(BigInteger value) {
		this.nInquiryInstLoanccL6M = value;
	}

	public BigInteger getNInquiryInstLoanL12M() {
		return nInquiryInstLoanL12M;
	}

	public void setNInquiryInstLoanL12M(BigInteger value) {
		this.nInquiryInstLoanL12M = value;
	}

	public BigInteger getNInquiryInstCcL12M() {
		return nInquiryInstCcL12M;
	}

	public void setNInquiryInstCcL12M(BigInteger value) {
		this.nInquiryInstCcL12M = value;
	}

	public BigInteger getNInquiryInstLoanccL12M() {
		return nInquiryInstLoanccL12M;
	}

	public void setNInquiryInstLoanccL12M(BigInteger value) {
		this.nInquiryInstLoanccL12M = value;
	}

	// Returns only FWithhl; FWithhlMortgaged has its own getter.
	public String getFWithhl() {
		return fWithhl;
	}

	public void setFWithhl(String value) {
		this.fWithhl = value;
	}

	// Returns NVintageLoanAll, which is kept apart from getNVintageLoan.
	public BigInteger getNVintageLoanAll() {
		return nVintageLoanAll;
	}

	public void setNVintageLoanAll(BigInteger value) {
		this.nVintageLoanAll = value;
	}

	public Double getRUsageCcL1M() {
		return rUsageCcL1M;
	}

	public void setRUsageCcL1M(Double value) {
		this.rUsageCcL1M = value;
	}

	public Double getRRevolvingUsageCcL6M() {
		return rRevolvingUsageCcL6M;
	}

	public void setRRevolvingUsageCcL6M(Double value) {
		this.rRevolvingUsageCcL6M = value;
	}

	// The getter is spelled NM1, while the field is nm1HlL3MMortgaged; the attribute name
	// NM1HlL3MMortgaged is what the XML carries.
	public BigInteger getNM1HlL3MMortgaged() {
		return nm1HlL3MMortgaged;
	}

	public void setNM1HlL3MMortgaged(BigInteger value) {
		this.nm1HlL3MMortgaged = value;
	}

	public BigInteger getNM1HlL12MMortgaged() {
		return nm1HlL12MMortgaged;
	}

	public void setNM1HlL12MMortgaged(BigInteger value) {
		this.nm1HlL12MMortgaged = value;
	}

	public Double getRUsagePlCcsccL1M() {
		return rUsagePlCcsccL1M;
	}

	public void setRUsagePlCcsccL1M(Double value) {
		this.rUsagePlCcsccL1M = value;
	}

	public Double getAOsCc() {
		return aOsCc;
	}

	public void setAOsCc(Double value) {
		this.aOsCc = value;
	}

	public Double getAOsCcRevolving() {
		return aOsCcRevolving;
	}

	public void setAOsCcRevolving(Double value) {
		this.aOsCcRevolving = value;
	}

	// Returns the EduExperience text unchanged, or null when the attribute was absent.
	public String getEduExperience() {
		return eduExperience;
	}

	public void setEduExperience(String value) {
		this.eduExperience = value;
	}

	// Returns null when Querycount was absent. It is not derived from the query record lists.
	public BigInteger getQuerycount() {
		return querycount;
	}

	// Setting null removes Querycount from marshalled output; any other value is written as an XML
	// integer.
	public void setQuerycount(BigInteger value) {
		this.querycount = value;
	}

}
