/*
 * Holds one credit report as a mutable bean that a parser fills in section by section. It carries
 * the same header strings, profile, summaries and detail collections as Report, plus three more
 * header strings (digital, position, explain) and lists for force executions, car trade or pledge
 * records, competence records and assurer repayments. Its telephone list holds TelPayRecord rather
 * than TelRecord. The two guarantee-info lists and the single-object sections start null; every
 * other collection starts empty. Accessors share stored references without copying, so appending
 * through a getter changes this object.
 */
package com.seldetia.dspc.word.parser.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 信贷报告
 *
 */
public class ReportWord {

	/**
	 * Returns the live list of TelPayRecord rows. Because the element type differs from Report's
	 * TelRecord list, the two lists cannot be swapped without converting each row.
	 */
	public List<TelPayRecord> getTelRecord() {
		return TelRecord;
	}
	/**
	 * Replaces the telephone list by reference; null is stored as given.
	 */
	public void setTelRecord(List<TelPayRecord> telRecord) {
		TelRecord = telRecord;
	}
	public List<PersonNotice> getPersonNoticeRecord() {
		return PersonNoticeRecord;
	}
	public void setPersonNoticeRecord(List<PersonNotice> personNoticeRecord) {
		PersonNoticeRecord = personNoticeRecord;
	}
	public List<SocialSecurity> getSocialSecuritys() {
		return socialSecuritys;
	}
	public void setSocialSecuritys(List<SocialSecurity> socialSecuritys) {
		this.socialSecuritys = socialSecuritys;
	}
	/**
	 * 信贷报告顺序编号
	 */
	private String serialNo;
	
	/**
	 * 查询类型
	 */
	private String type;
	
	/**
	 * 查询操作员
	 */
	private String operator;
	
	/**
	 * 所属机构
	 */
	private String organization;
	
	/**
	 * 查询原因
	 */
	private String reason;
	
	/**
	 * 被查询者姓名
	 */
	private String whoWasChecked;
	
	/**
	 * 证件类型
	 */
	private String IDType;
	
	/**
	 * 证件号码
	 */
	private String IDNum;
	
	/**
	 * 查询时间
	 */
	private String askAt;
	
	/**
	 * These three strings have no initialiser and no special handling in their setters, so each is
	 * null until set and is returned exactly as stored.
	 */
	private String digital;
	private String position;
	
	private String explain;
	
	/**
	 * 个人基本信息
	 */
	private Profile profile;
	
	/**
	 * 报告时间
	 */
	private String createAt;
	
	/**
	 * 住房公积金缴存信息
	 */
	private Map<String,HouseFundPayedRecord> houseFundPayedRecord = new HashMap();
	
	/**
	 * 贷款明细信息表
	 */
	private LinkedList<Loan> loans = new LinkedList();
	
	/**
	 * 贷记卡明细信息表
	 */
	private LinkedList<CreditCard> creditCards = new LinkedList<CreditCard>();
	
	/**
	 * 准贷记卡明细信息表
	 */
	private LinkedList<QuasiCreditCard> quasiCreditCards = new LinkedList<QuasiCreditCard>();
	
	/**
	 * 共享信息汇总
	 */
	private CreditInfo creditInfo;
	
	/**
	 * 逾期信息汇总
	 */
	private OverDueInfoCollection overDueInfoCollection;
	
	/**
	 * 特殊交易汇总
	 */
	private NoPayedInfoCollection noPayedInfoCollection;
	
	/**
	 * 非正常止付及冻结汇总
	 */
	private NoDestroyedCrtCardCollection destroyedCrtCardCollection;
	
	/**
	 * 非正常止付及冻结汇总
	 */
	private NoDestroyedQuasiCrtCardCollection noDestroyedQuasiCrtCardCollection;
	
	/**
	 * 公共记录
	 */
	private List<CheckDetail> checkDetails = new ArrayList<>();
	
	/**
	 * 被担保汇总
	 */
	private GuaranteeCollection guaranteeCollection;
	
	/**
	 * 被担保贷款信息
	 */
	private List<LoanGuaranteeInfo> loanGuaranteeInfos;
	
	/**
	 * 被担保贷记卡信息
	 */
	private List<CreditCardGuaranteeInfo> creditCardGuaranteeInfos;
	
	/*"社保信息:List<SocialSecurity>"*/
	private List<SocialSecurity> socialSecuritys = new ArrayList<>();
	
	/*"强制执行信息:ForceExecutionInfo"*/
	private List<ForceExecutionInfo> forceExecutions = new ArrayList<>();
	
	/*"车辆交易或抵押信息:CarTradeOrPledge"*/
	private List<CarTradeOrPledge> carTradeOrPledges = new ArrayList<>();
	
	/*"授信额度协商信息"*/
	private List<CompetenceRecordInfo> competenceRecordInfos = new ArrayList<>();
	
	/*"个人展期还款声明"*/
	private List<PersonNotice> PersonNoticeRecord = new ArrayList<>();
	
	/*"电信缴费信息"	*/
	private List<TelPayRecord> TelRecord = new ArrayList<>();
	
	/*"担保代偿信息"*/
	private List<AssurerRepayInfo> assurerRepayInfos = new ArrayList<>();
	
	public String getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getOrganization() {
		return organization;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getWhoWasChecked() {
		return whoWasChecked;
	}

	public void setWhoWasChecked(String whoWasChecked) {
		this.whoWasChecked = whoWasChecked;
	}

	public String getIDType() {
		return IDType;
	}

	public void setIDType(String iDType) {
		IDType = iDType;
	}

	public String getIDNum() {
		return IDNum;
	}

	/**
	 * Null or "" leaves the earlier value, which starts as null. Otherwise every lowercase x
	 * becomes uppercase X, so "12345x" is stored as "12345X". Upper and lower x are the only
	 * characters changed; spaces and other text are kept.
	 */
	public void setIDNum(String iDNum) {
		if (iDNum != null && !"".equals(iDNum)) {
			IDNum = iDNum.replace("x", "X");
		}
	}

	public String getAskAt() {
		return askAt;
	}

	public void setAskAt(String askAt) {
		this.askAt = askAt;
	}

	/**
	 * Returns null until setDigital has been called with a value.
	 */
	public String getDigital() {
		return digital;
	}

	public void setDigital(String digital) {
		this.digital = digital;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getExplain() {
		return explain;
	}

	public void setExplain(String explain) {
		this.explain = explain;
	}

	public Profile getProfile() {
		return profile;
	}

	public void setProfile(Profile profile) {
		this.profile = profile;
	}

	public String getCreateAt() {
		return createAt;
	}

	public void setCreateAt(String createAt) {
		this.createAt = createAt;
	}

	/**
	 * Returns the LinkedList instance itself, so callers can add at either end, and changes affect
	 * this report.
	 */
	public LinkedList<Loan> getLoans() {
		return loans;
	}

	/**
	 * Stores the caller's list by reference; later changes made by the caller are visible here.
	 */
	public void setLoans(LinkedList<Loan> loans) {
		this.loans = loans;
	}

	public LinkedList<CreditCard> getCreditCards() {
		return creditCards;
	}

	public void setCreditCards(LinkedList<CreditCard> creditCards) {
		this.creditCards = creditCards;
	}

	public LinkedList<QuasiCreditCard> getQuasiCreditCards() {
		return quasiCreditCards;
	}

	public void setQuasiCreditCards(LinkedList<QuasiCreditCard> quasiCreditCards) {
		this.quasiCreditCards = quasiCreditCards;
	}

	public CreditInfo getCreditInfo() {
		return creditInfo;
	}

	public void setCreditInfo(CreditInfo creditInfo) {
		this.creditInfo = creditInfo;
	}

	public OverDueInfoCollection getOverDueInfoCollection() {
		return overDueInfoCollection;
	}

	public void setOverDueInfoCollection(OverDueInfoCollection overDueInfoCollection) {
		this.overDueInfoCollection = overDueInfoCollection;
	}

	public NoPayedInfoCollection getNoPayedInfoCollection() {
		return noPayedInfoCollection;
	}

	public void setNoPayedInfoCollection(NoPayedInfoCollection noPayedInfoCollection) {
		this.noPayedInfoCollection = noPayedInfoCollection;
	}

	/**
	 * Reads the field named destroyedCrtCardCollection, whose type is
	 * NoDestroyedCrtCardCollection. It stays null until the setter runs.
	 */
	public NoDestroyedCrtCardCollection getDestroyedCrtCardCollection() {
		return destroyedCrtCardCollection;
	}

	public void setDestroyedCrtCardCollection(NoDestroyedCrtCardCollection destroyedCrtCardCollection) {
		this.destroyedCrtCardCollection = destroyedCrtCardCollection;
	}

	public NoDestroyedQuasiCrtCardCollection getNoDestroyedQuasiCrtCardCollection() {
		return noDestroyedQuasiCrtCardCollection;
	}

	public void setNoDestroyedQuasiCrtCardCollection(
			NoDestroyedQuasiCrtCardCollection noDestroyedQuasiCrtCardCollection) {
		this.noDestroyedQuasiCrtCardCollection = noDestroyedQuasiCrtCardCollection;
	}

	/**
	 * Returns null until setCreditCardGuaranteeInfos is called, because this list field has no
	 * initialiser. A caller must create and set the list before adding rows.
	 */
	public List<CreditCardGuaranteeInfo> getCreditCardGuaranteeInfos() {
		return creditCardGuaranteeInfos;
	}

	public void setCreditCardGuaranteeInfos(List<CreditCardGuaranteeInfo> creditCardGuaranteeInfos) {
		this.creditCardGuaranteeInfos = creditCardGuaranteeInfos;
	}

	/**
	 * Returns null until setLoanGuaranteeInfos is called, for the same reason as the credit card
	 * guarantee list.
	 */
	public List<LoanGuaranteeInfo> getLoanGuaranteeInfos() {
		return loanGuaranteeInfos;
	}

	public void setLoanGuaranteeInfos(List<LoanGuaranteeInfo> loanGuaranteeInfos) {
		this.loanGuaranteeInfos = loanGuaranteeInfos;
	}

	/**
	 * Returns the live HashMap. Entries put under the same String key overwrite each other, so
	 * only the last record for a key is kept.
	 */
	public Map<String, HouseFundPayedRecord> getHouseFundPayedRecord() {
		return houseFundPayedRecord;
	}

	public void setHouseFundPayedRecord(Map<String, HouseFundPayedRecord> houseFundPayedRecord) {
		this.houseFundPayedRecord = houseFundPayedRecord;
	}

	public CheckedRecord getCheckedRecord() {
		return checkedRecord;
	}

	public void setCheckedRecord(CheckedRecord checkedRecord) {
		this.checkedRecord = checkedRecord;
	}

	/**
	 * Declared after its accessors; Java allows this. It is null until setCheckedRecord is called.
	 */
	private CheckedRecord checkedRecord;

	/**
	 * Returns the live CheckDetail list, which starts empty.
	 */
	public List<CheckDetail> getCheckDetails() {
		return checkDetails;
	}

	public void setCheckDetails(List<CheckDetail> checkDetails) {
		this.checkDetails = checkDetails;
	}

	public GuaranteeCollection getGuaranteeCollection() {
		return guaranteeCollection;
	}

	public void setGuaranteeCollection(GuaranteeCollection guaranteeCollection) {
		this.guaranteeCollection = guaranteeCollection;
	}

	/**
	 * Returns the live list, which starts empty, so rows can be appended without a setter call.
	 */
	public List<CarTradeOrPledge> getCarTradeOrPledges() {
		return carTradeOrPledges;
	}

	public void setCarTradeOrPledges(List<CarTradeOrPledge> carTradeOrPledges) {
		this.carTradeOrPledges = carTradeOrPledges;
	}

	/**
	 * Returns the live list of CompetenceRecordInfo rows, which starts empty.
	 */
	public List<CompetenceRecordInfo> getCompetenceRecordInfos() {
		return competenceRecordInfos;
	}

	public void setCompetenceRecordInfos(List<CompetenceRecordInfo> competenceRecordInfos) {
		this.competenceRecordInfos = competenceRecordInfos;
	}

	/**
	 * Returns the live list of ForceExecutionInfo rows, which starts empty.
	 */
	public List<ForceExecutionInfo> getForceExecutions() {
		return forceExecutions;
	}

	public void setForceExecutions(List<ForceExecutionInfo> forceExecutions) {
		this.forceExecutions = forceExecutions;
	}

	/**
	 * Returns the live list of AssurerRepayInfo rows, which starts empty.
	 */
	public List<AssurerRepayInfo> getAssurerRepayInfos() {
		return assurerRepayInfos;
	}

	/**
	 * Replaces the list by reference. Passing null makes the getter return null, unlike a freshly
	 * built object.
	 */
	public void setAssurerRepayInfos(List<AssurerRepayInfo> assurerRepayInfos) {
		this.assurerRepayInfos = assurerRepayInfos;
	}

}
