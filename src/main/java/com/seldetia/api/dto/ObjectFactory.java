/*
 * Registers the DTO classes of this package with JAXB through one no-argument create method per
 * class, each returning a new instance built by that class's default constructor. A JAXBContext
 * created for this package or from this class reaches every listed class through these methods. A
 * DTO that no other listed class references must gain a create method here to be known to the
 * context. The factory keeps no state, so one instance can serve any number of callers.
 */
package com.seldetia.api.dto;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * XmlRegistry is the marker JAXB looks for when it loads ObjectFactory by package name. Only
 * factory methods are declared here, with no XmlElementDecl methods, so no element names are
 * declared in this class.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Returns a record with every attribute null. Nothing is shared between calls, so each caller
     * gets its own object to fill.
     */
    public LowInsuranceSuccorRecord createLowInsuranceSuccorRecord() {
        return new LowInsuranceSuccorRecord();
    }

    public AssetDisposal createAssetDisposal() {
        return new AssetDisposal();
    }

    public QualificationRecord createQualificationRecord() {
        return new QualificationRecord();
    }

    /**
     * DissentInfo is one of the item types stored in LoanInfo's DissentInfo list; callers add
     * created instances through LoanInfo.getDissentInfo().
     */
    public DissentInfo createDissentInfo() {
        return new DissentInfo();
    }

    public OweTaxRecord createOweTaxRecord() {
        return new OweTaxRecord();
    }

    public ForceExecutRecord createForceExecutRecord() {
        return new ForceExecutRecord();
    }

    public CreditSolution createCreditSolution() {
        return new CreditSolution();
    }

    public SpouseInfo createSpouseInfo() {
        return new SpouseInfo();
    }

    public OveralDissent createOveralDissent() {
        return new OveralDissent();
    }

    public FraudConclusion createFraudConclusion() {
        return new FraudConclusion();
    }

    public ScoreModelReturnInfo createScoreModelReturnInfo() {
        return new ScoreModelReturnInfo();
    }

    public ScoredCharacteristic createScoredCharacteristic() {
        return new ScoredCharacteristic();
    }

    public AmtCalcInfo createAmtCalcInfo() {
        return new AmtCalcInfo();
    }

    public IntermediaryInfo createIntermediaryInfo() {
        return new IntermediaryInfo();
    }

    public ApplicationHistory createApplicationHistory() {
        return new ApplicationHistory();
    }

    public ApproveCodeHistory createApproveCodeHistory() {
        return new ApproveCodeHistory();
    }

    /**
     * Returns an OrgStatementInfo whose Content and AddDate are both null until set.
     */
    public OrgStatementInfo createOrgStatementInfo() {
        return new OrgStatementInfo();
    }

    public HousePropertyInfo createHousePropertyInfo() {
        return new HousePropertyInfo();
    }

    public AdminAwardRecord createAdminAwardRecord() {
        return new AdminAwardRecord();
    }

    public TongdunInfo createTongdunInfo() {
        return new TongdunInfo();
    }

    public CrediteaseInfo createCrediteaseInfo() {
        return new CrediteaseInfo();
    }

    public ApplicationForm createApplicationForm() {
        return new ApplicationForm();
    }

    public HouseFundPayRecord createHouseFundPayRecord() {
        return new HouseFundPayRecord();
    }

    public ProcessingHistory createProcessingHistory() {
        return new ProcessingHistory();
    }

    public DecisionFlowHistory createDecisionFlowHistory() {
        return new DecisionFlowHistory();
    }

    public DecisionFlowStepHistory createDecisionFlowStepHistory() {
        return new DecisionFlowStepHistory();
    }

    public RulesetHistory createRulesetHistory() {
        return new RulesetHistory();
    }

    public RuleHistory createRuleHistory() {
        return new RuleHistory();
    }

    public DerivedVariableHistory createDerivedVariableHistory() {
        return new DerivedVariableHistory();
    }

    /**
     * The order of methods here has no effect on how JAXB registers the classes.
     */
    public PropertyHistory createPropertyHistory() {
        return new PropertyHistory();
    }

    public InvestigateCode createInvestigateCode() {
        return new InvestigateCode();
    }

    public QueryRecordDetail createQueryRecordDetail() {
        return new QueryRecordDetail();
    }

    public ApplicationProductInfo createApplicationProductInfo() {
        return new ApplicationProductInfo();
    }

    public CivilJudgementRecord createCivilJudgementRecord() {
        return new CivilJudgementRecord();
    }

    public SimpleAmtCalResult createSimpleAmtCalResult() {
        return new SimpleAmtCalResult();
    }

    public PbocReport createPbocReport() {
        return new PbocReport();
    }

    public CreditReportOverview createCreditReportOverview() {
        return new CreditReportOverview();
    }

    public IdentifyInfo createIdentifyInfo() {
        return new IdentifyInfo();
    }

    public ResidenceInfo createResidenceInfo() {
        return new ResidenceInfo();
    }

    public ProfessionInfo createProfessionInfo() {
        return new ProfessionInfo();
    }

    public CreditTip createCreditTip() {
        return new CreditTip();
    }

    public OverdueViolateSummary createOverdueViolateSummary() {
        return new OverdueViolateSummary();
    }

    public CreditDebtSummary createCreditDebtSummary() {
        return new CreditDebtSummary();
    }

    public GuarantorCompensation createGuarantorCompensation() {
        return new GuarantorCompensation();
    }

    /**
     * Returns a LoanInfo whose five list fields are still null. They become empty lists only when
     * their getters are first called, and every attribute is null until set.
     */
    public LoanInfo createLoanInfo() {
        return new LoanInfo();
    }

    /**
     * Last5YearOdInfo, SpecialTradeInfo and SelfStatementInfo, like DissentInfo and
     * OrgStatementInfo, are the item types of LoanInfo's five lists.
     */
    public Last5YearOdInfo createLast5YearOdInfo() {
        return new Last5YearOdInfo();
    }

    public SpecialTradeInfo createSpecialTradeInfo() {
        return new SpecialTradeInfo();
    }

    public SelfStatementInfo createSelfStatementInfo() {
        return new SelfStatementInfo();
    }

    public CreditCardInfo createCreditCardInfo() {
        return new CreditCardInfo();
    }

    public QuasiCreditCardInfo createQuasiCreditCardInfo() {
        return new QuasiCreditCardInfo();
    }

    public GuaranteeInfo createGuaranteeInfo() {
        return new GuaranteeInfo();
    }

    public AdminPunishmentRecord createAdminPunishmentRecord() {
        return new AdminPunishmentRecord();
    }

    public PensionDepositRecord createPensionDepositRecord() {
        return new PensionDepositRecord();
    }

    public PensionGrantRecord createPensionGrantRecord() {
        return new PensionGrantRecord();
    }

    public VehicleMortgageRecord createVehicleMortgageRecord() {
        return new VehicleMortgageRecord();
    }

    public TelecomPayRecord createTelecomPayRecord() {
        return new TelecomPayRecord();
    }

    public OveralSelfStatement createOveralSelfStatement() {
        return new OveralSelfStatement();
    }

    public QueryRecordSummary createQueryRecordSummary() {
        return new QueryRecordSummary();
    }

    public ApplicatHistory createApplicatHistory() {
        return new ApplicatHistory();
    }

    public Application createApplication() {
        return new Application();
    }

    public SimpleAmtCalcInfo createSimpleAmtCalcInfo() {
        return new SimpleAmtCalcInfo();
    }

    public SimpleAmtCalcPtyInfo createSimpleAmtCalcPtyInfo() {
        return new SimpleAmtCalcPtyInfo();
    }

    public CustMgrInfo createCustMgrInfo() {
        return new CustMgrInfo();
    }

    public InvestigateInfo createInvestigateInfo() {
        return new InvestigateInfo();
    }

    public ActiveCredit createActiveCredit() {
        return new ActiveCredit();
    }

    public RiskParameter createRiskParameter() {
        return new RiskParameter();
    }

    public DerivedVariable createDerivedVariable() {
        return new DerivedVariable();
    }

    public Applicant createApplicant() {
        return new Applicant();
    }

    public LawxpInfo createLawxpInfo() {
        return new LawxpInfo();
    }

    public OwnerLoanHistory createOwnerLoanHistory() {
        return new OwnerLoanHistory();
    }

    public DecisionResponse createDecisionResponse() {
        return new DecisionResponse();
    }

    public ProductSelected createProductSelected() {
        return new ProductSelected();
    }

    public RuleDecision createRuleDecision() {
        return new RuleDecision();
    }

    /**
     * MessageList and Message are registered separately. A Message from createMessage starts with
     * no text and null codes.
     */
    public MessageList createMessageList() {
        return new MessageList();
    }

    /**
     * Every create method, this last one included, returns a fresh object and never null, so
     * callers may fill it without copying.
     */
    public Message createMessage() {
        return new Message();
    }

}
