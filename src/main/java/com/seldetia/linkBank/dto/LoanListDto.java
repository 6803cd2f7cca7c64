/*
 * Holds one loan application's applicant, family, job, property, contact, account and fee data as
 * a mutable bean: other code fills it through setters and reads it back through getters. Each
 * private field has its own get/set pair, and no method reads or changes any field but its own.
 * The setters can therefore be called in any order, and no value is derived, checked or converted
 * here. Unset String, Double and List fields read back as null, while the int fields read back as
 * 0. The only nested value is the list of LoanImageDto, whose reference is kept exactly as passed
 * in.
 */
package com.seldetia.linkBank.dto;

import java.util.List;

/**
 * Declares no constructor, so Java supplies the public no-argument one and every field starts at
 * its default. There is no equals, hashCode or toString, so two instances with the same field
 * values still compare as different objects.
 */
public class LoanListDto {
	
	/**
	 * Its getter and setter sit near the end of the class, after the loan image accessors. Their
	 * position has no effect on behaviour.
	 */
	private String serialNo;
	private String usedName;//曾用名
	private String customerLocation;//户籍地
	private String schoolName;//毕业院校
	private String graduateTime;//毕业时间
	private String houseFlag;//产权所属
	private String houseProvinces;//产权省市
	private String detailedHouseADD;//产权详细地址
	private String houseArea;//房产面积
	private String department;//公司部门
	private String workProvinces;//工作城市
	private String workAdd;//办公地址
	private String acountRepayName;//还款人姓名
	private String addressID;//地址ID 单位：家庭住址ID，住宅：联系人地址ID
	private String address;//地址
	/**
	 * A primitive int, so an instance that was never given an age reports 0. A caller cannot tell
	 * an unset age from a real 0 through this field alone; the same holds for familySize,
	 * localYear, industryLongth and staffNumber.
	 */
	private int customerAge;//年龄
	private String customerTitle;//职位
	private String customerDegree;//学位
	private int familySize;//家庭人数
	private int localYear;//户籍年限
	private int industryLongth;//行业年限
	/**
	 * Boxed Double fields such as this one stay null until set. Unboxing a getter result into a
	 * double, for example `double r = dto.getShareSratio();` on a fresh instance, throws
	 * NullPointerException, so readers must check for null first.
	 */
	private Double shareSratio;//股份占比
	private int staffNumber;//员工数目
	private Double annualSales;//公司年销售额
	private Double familyMonthIncome;//家庭月收入
	/**
	 * Rates are stored exactly as given, with no scaling between percent and fraction. A caller
	 * that passes 0.5 and one that passes 50 end up with different values, and nothing here
	 * normalises them.
	 */
	private Double manageFeeRate;//第一绑定帐户管理费费率
	/**
	 * These three working-time counts are Strings, unlike localYear and industryLongth, which are
	 * int. Values such as "3" or "3年" are both accepted unchanged; any arithmetic on them needs
	 * parsing by the reader.
	 */
	private String workBeginYear;//同一家单位工作年限
	private String enterpriseAge;//在本企业从业年限
	private String workYears;//从业年限
	/**
	 * Dates and times throughout the class, including applyDate, customerBirthDay and the
	 * certificate dates, are plain Strings. No format is enforced, so comparing two of them as
	 * Strings only orders them correctly if every writer used the same zero-padded layout.
	 */
	private String dsApprovedDatetime;//ds审批通过时间
	private Double reckonMonthlyInCome;//预估月收入
	private String personalType;//人员类型
	private String signAddress;//签发机关
	private String customerEducationEx;//经历经验说明
	private String customerCertStartingdate;//申请人证件开始日期
	private String customerCertDuedate;//证件到期日期
	private String customerCertBureau;//证件签发机关	
	private String houseHoldFrom;//户籍来源
	private String childFlag;//有无子女标志位
	private String localHouseFlag;//户籍地有无房产
	private String customerSex;//申请人性别
	private String repayMode;//申请人还款方式_客户 / 第三方
	private String usePurpose;//贷款用途
	private String noFamilyMobilephone;//非配偶的无关联关系人手机
	private String authorize1UsePurpose;//第一绑定银行账号用途说明
	private Double businessSum;//本月家庭开支
	private String familyMobilephone;//家庭手机
	private String customerCertType;//证件类型
	private String nation;//民族
	private String hrTelephone;//HR固定电话
	private String authorize2UsePurpose;//第二绑定银行账号用途说明
	private String emailAddress;//电子邮箱
	private String workNature;//工作性质/职业类型
	private String familyName;//家人姓名
	private String authorize1ReceiveName;//第一绑定银行账号用户名
	private String authorize1ReceiveAccount;//第一绑定银行账号
	private String operateUserId;//经办人code
	private String billNo;//账单日
	private String qqAccountNo;//QQ号
	private String familyRelationShip;//家人关系
	private String noFamilyTelephone;//非配偶的无关联关系人固话
	private String noFamilyName;//非配偶的无关联关系人姓名
	private String applyNo;//申请编号
	private String workCorpTelephone;//单位固定电话
	private String firstEmail;//第一电子邮箱
	private Double loanCountBase;//贷款基数
	private Double loanInterestRate;//贷款利率
	private String workCorpZip;//单位邮编
	/**
	 * A count of terms held as a Double, so 12 is stored as 12.0. Converting back with intValue()
	 * truncates: 12.7 would become 12. A null value fails on unboxing, as with the other Double
	 * fields.
	 */
	private Double loanTerms;//贷款期数
	private String workCorpAddress;//单位地址
	private String customerName;//客户姓名
	private String nationality;//国籍
	private String receiveAccountBank;//开户银行
	private String receiveAccountBankNo;//开户银行行号
	private String paymentMode;//付款方式
	private String direction;//门市营销点
	private String authorize2ReceiveBank;//第二绑定银行账户银行
	private String hrName;//HR姓名
	private String familyStatus;//家庭状况
	private String familyHousePhone;//家庭固定电话
	private String eduExperience;//教育经历
	private String hrMobilephone;//HR手机
	private String familyTelephone;//家庭联系人电话
	private String employeeType;//员工类型
	private String repaymentAccount;//还款账号
	private String wechatAccountNo;//微信号
	private String mobilephone;//移动电话
	private String repayCyc;//还款周期
	private String politicalStatus;//政治面貌
	/**
	 * Has no field comment. Its accessors follow the plain get/set pattern, so the bean property
	 * name is headShip.
	 */
	private String headShip;
	private String authorize2ReceiveName;//第二绑定银行账号用户名
	private Double authorize1PaymentAmount;//第一代扣账号金额
	private String householdRegisterAddress;//户籍所在地
	private String occupation;//职业
	private String noFamilyRelationShip;//非配偶的无关联关系人关系
	private String receiveAccount;//第一收款账号
	private String spouseName;//配偶名字
	private String spouseCertID;//配偶证件号码
	private String spouseMobilephone;//配偶手机号码
	private String workUnitKind;//单位性质
	private String authorize2ReceiveAccount;//第二绑定银行账号
	private Double authorize2PaymentAmount;//第二代扣账号金额
	private Double loanCountMultiple;//贷款基数倍数
	private Double loanServiceFeeRate;//贷款服务费率
	private String receiveAccountName;//收款账号用户名
	private String businessType;//业务类型
	private String authorize1ReceiveBank;//第一绑定银行账号银行
	private String applyDate;//申请时间
	private String customerBirthDay;//申请人出生日期
	private String repaymentAccountBank;//还款账号银行
	private String familyAddress;//家庭住址
	private String customerMarriage;//婚姻状况
	private String customerCertID;//证件号
	private String workCorpName;//单位名称
	/**
	 * Element type is LoanImageDto. The setter keeps the caller's list reference, so this object
	 * and the caller share one list: adding an image through either reference shows up through
	 * both.
	 */
	private List<LoanImageDto> loanImageList;
	private String recommendRemark;//推荐人备注
	private String loanBelongBranchBk;//支行
	private String loanBelongBranchDs;//务部
	private String loanBelongBranchName;//门市营销点
	private String loanBelongArea;//地区
	private String familyAddressCode;//地区编码
	private String addressTranscode;//地区名称
	/**
	 * These seven fields carry no field comment and are set and read only through their own
	 * accessors. Nothing in this class gives them a meaning beyond their types.
	 */
	private String familyZip;
	private String enroll;
	private String takenCase;
	private String corpArea;
	/**
	 * The only field whose name starts with two capitals and contains an underscore. Its accessors
	 * are getHRCorp_Area and setHRCorp_Area, and by the JavaBeans decapitalize rule the property
	 * name stays HRCorp_Area, because its first two letters are both upper case.
	 */
	private String HRCorp_Area;
	private String firstTel;
	private String accountRepayBankId;
	/**
	 * Kept separately from familyMonthIncome and reckonMonthlyInCome. The three are never
	 * compared, summed or copied into one another here, so setting one leaves the others null.
	 */
	private Double monthIncome;

	/**
	 * Setters and getters appear in mixed order from here on, sometimes setter first and sometimes
	 * getter first. Each pair touches only its own field, so reordering them changes nothing.
	 */
	public void setAuthorize1ReceiveName(String authorize1ReceiveName) {
		this.authorize1ReceiveName = authorize1ReceiveName;
	}

	public String getAuthorize1ReceiveName() {
		return authorize1ReceiveName;
	}

	public void setChildFlag(String childFlag) {
		this.childFlag = childFlag;
	}

	public String getChildFlag() {
		return childFlag;
	}

	public void setFamilyZip(String familyZip) {
		this.familyZip = familyZip;
	}

	public String getFamilyZip() {
		return familyZip;
	}

	public void setLocalHouseFlag(String localHouseFlag) {
		this.localHouseFlag = localHouseFlag;
	}

	public String getLocalHouseFlag() {
		return localHouseFlag;
	}

	public void setCustomerSex(String customerSex) {
		this.customerSex = customerSex;
	}

	public String getCustomerSex() {
		return customerSex;
	}

	/**
	 * Accepts null, so clearing the value is just setMonthIncome(null). Later unboxing of the
	 * getter result by callers would then fail.
	 */
	public void setMonthIncome(Double monthIncome) {
		this.monthIncome = monthIncome;
	}

	public Double getMonthIncome() {
		return monthIncome;
	}

	public void setRepayMode(String repayMode) {
		this.repayMode = repayMode;
	}

	public String getRepayMode() {
		return repayMode;
	}

	public void setUsePurpose(String usePurpose) {
		this.usePurpose = usePurpose;
	}

	public String getUsePurpose() {
		return usePurpose;
	}

	public void setNoFamilyMobilephone(String noFamilyMobilephone) {
		this.noFamilyMobilephone = noFamilyMobilephone;
	}

	public String getNoFamilyMobilephone() {
		return noFamilyMobilephone;
	}

	public void setAuthorize1UsePurpose(String authorize1UsePurpose) {
		this.authorize1UsePurpose = authorize1UsePurpose;
	}

	public String getAuthorize1UsePurpose() {
		return authorize1UsePurpose;
	}

	public void setCustomerCertBureau(String customerCertBureau) {
		this.customerCertBureau = customerCertBureau;
	}

	public String getCustomerCertBureau() {
		return customerCertBureau;
	}

	/**
	 * The existing field comment names this a monthly household expense, but the accessor is named
	 * businessSum. The code ties it to no other field, so nothing here checks it against the
	 * income values.
	 */
	public void setBusinessSum(Double businessSum) {
		this.businessSum = businessSum;
	}

	public Double getBusinessSum() {
		return businessSum;
	}

	public void setFamilyMobilephone(String familyMobilephone) {
		this.familyMobilephone = familyMobilephone;
	}

	public String getFamilyMobilephone() {
		return familyMobilephone;
	}

	public void setCustomerCertType(String customerCertType) {
		this.customerCertType = customerCertType;
	}

	public String getCustomerCertType() {
		return customerCertType;
	}

	public void setNation(String nation) {
		this.nation = nation;
	}

	public String getNation() {
		return nation;
	}

	public void setHrTelephone(String hrTelephone) {
		this.hrTelephone = hrTelephone;
	}

	public String getHrTelephone() {
		return hrTelephone;
	}

	public void setAuthorize2UsePurpose(String authorize2UsePurpose) {
		this.authorize2UsePurpose = authorize2UsePurpose;
	}

	public String getAuthorize2UsePurpose() {
		return authorize2UsePurpose;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setWorkNature(String workNature) {
		this.workNature = workNature;
	}

	public String getWorkNature() {
		return workNature;
	}

	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}

	public String getFamilyName() {
		return familyName;
	}

	public void setAuthorize1ReceiveAccount(String authorize1ReceiveAccount) {
		this.authorize1ReceiveAccount = authorize1ReceiveAccount;
	}

	public String getAuthorize1ReceiveAccount() {
		return authorize1ReceiveAccount;
	}

	public void setOperateUserId(String operateUserId) {
		this.operateUserId = operateUserId;
	}

	public String getOperateUserId() {
		return operateUserId;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	public String getBillNo() {
		return billNo;
	}

	public void setQqAccountNo(String qqAccountNo) {
		this.qqAccountNo = qqAccountNo;
	}

	public String getQqAccountNo() {
		return qqAccountNo;
	}

	public void setFamilyRelationShip(String familyRelationShip) {
		this.familyRelationShip = familyRelationShip;
	}

	public String getFamilyRelationShip() {
		return familyRelationShip;
	}

	public void setNoFamilyTelephone(String noFamilyTelephone) {
		this.noFamilyTelephone = noFamilyTelephone;
	}

	public String getNoFamilyTelephone() {
		return noFamilyTelephone;
	}

	public void setNoFamilyName(String noFamilyName) {
		this.noFamilyName = noFamilyName;
	}

	public String getNoFamilyName() {
		return noFamilyName;
	}

	public void setApplyNo(String applyNo) {
		this.applyNo = applyNo;
	}

	public String getApplyNo() {
		return applyNo;
	}

	public void setWorkCorpTelephone(String workCorpTelephone) {
		this.workCorpTelephone = workCorpTelephone;
	}

	public String getWorkCorpTelephone() {
		return workCorpTelephone;
	}

	public void setFirstEmail(String firstEmail) {
		this.firstEmail = firstEmail;
	}

	public String getFirstEmail() {
		return firstEmail;
	}

	/**
	 * loanCountBase and loanCountMultiple are set independently, and no product or total is
	 * computed. With base 1000.0 and multiple 3.0, any amount of 3000.0 must be worked out by the
	 * caller.
	 */
	public void setLoanCountBase(Double loanCountBase) {
		this.loanCountBase = loanCountBase;
	}

	public Double getLoanCountBase() {
		return loanCountBase;
	}

	public void setLoanInterestRate(Double loanInterestRate) {
		this.loanInterestRate = loanInterestRate;
	}

	public Double getLoanInterestRate() {
		return loanInterestRate;
	}

	public void setWorkCorpZip(String workCorpZip) {
		this.workCorpZip = workCorpZip;
	}

	public String getWorkCorpZip() {
		return workCorpZip;
	}

	/**
	 * Takes a Double, so a caller with an int term count, say 24, needs an explicit conversion
	 * such as Double.valueOf(24) or autoboxing from 24.0. Passing the int literal 24 alone does
	 * not compile against a Double parameter.
	 */
	public void setLoanTerms(Double loanTerms) {
		this.loanTerms = loanTerms;
	}

	public Double getLoanTerms() {
		return loanTerms;
	}

	public void setWorkCorpAddress(String workCorpAddress) {
		this.workCorpAddress = workCorpAddress;
	}

	public String getWorkCorpAddress() {
		return workCorpAddress;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setNationality(String nationality) {
		this.nationality = nationality;
	}

	public String getNationality() {
		return nationality;
	}

	public void setReceiveAccountBank(String receiveAccountBank) {
		this.receiveAccountBank = receiveAccountBank;
	}

	public String getReceiveAccountBank() {
		return receiveAccountBank;
	}

	/**
	 * paymentMode, repayMode and repayCyc are separate free-text fields with no enumerated values,
	 * so any String, including an empty one, is kept as given.
	 */
	public void setPaymentMode(String paymentMode) {
		this.paymentMode = paymentMode;
	}

	public String getPaymentMode() {
		return paymentMode;
	}

	public void setAuthorize2ReceiveBank(String authorize2ReceiveBank) {
		this.authorize2ReceiveBank = authorize2ReceiveBank;
	}

	public String getAuthorize2ReceiveBank() {
		return authorize2ReceiveBank;
	}

	public void setHrName(String hrName) {
		this.hrName = hrName;
	}

	public String getHrName() {
		return hrName;
	}

	public void setFamilyStatus(String familyStatus) {
		this.familyStatus = familyStatus;
	}

	public String getFamilyStatus() {
		return familyStatus;
	}

	public void setEduExperience(String eduExperience) {
		this.eduExperience = eduExperience;
	}

	public String getEduExperience() {
		return eduExperience;
	}

	public void setHrMobilephone(String hrMobilephone) {
		this.hrMobilephone = hrMobilephone;
	}

	public String getHrMobilephone() {
		return hrMobilephone;
	}

	public void setFamilyTelephone(String familyTelephone) {
		this.familyTelephone = familyTelephone;
	}

	public String getFamilyTelephone() {
		return familyTelephone;
	}

	public void setEmployeeType(String employeeType) {
		this.employeeType = employeeType;
	}

	public String getEmployeeType() {
		return employeeType;
	}

	public void setRepaymentAccount(String repaymentAccount) {
		this.repaymentAccount = repaymentAccount;
	}

	public String getRepaymentAccount() {
		return repaymentAccount;
	}

	public void setWechatAccountNo(String wechatAccountNo) {
		this.wechatAccountNo = wechatAccountNo;
	}

	public String getWechatAccountNo() {
		return wechatAccountNo;
	}

	public void setMobilephone(String mobilephone) {
		this.mobilephone = mobilephone;
	}

	public String getMobilephone() {
		return mobilephone;
	}

	public void setRepayCyc(String repayCyc) {
		this.repayCyc = repayCyc;
	}

	public String getRepayCyc() {
		return repayCyc;
	}

	public void setCustomerCertDuedate(String customerCertDuedate) {
		this.customerCertDuedate = customerCertDuedate;
	}

	public String getCustomerCertDuedate() {
		return customerCertDuedate;
	}

	public void setPoliticalStatus(String politicalStatus) {
		this.politicalStatus = politicalStatus;
	}

	public String getPoliticalStatus() {
		return politicalStatus;
	}

	public void setHeadShip(String headShip) {
		this.headShip = headShip;
	}

	public String getHeadShip() {
		return headShip;
	}

	public void setDsApprovedDatetime(String dsApprovedDatetime) {
		this.dsApprovedDatetime = dsApprovedDatetime;
	}

	public String getDsApprovedDatetime() {
		return dsApprovedDatetime;
	}

	public void setAuthorize2ReceiveName(String authorize2ReceiveName) {
		this.authorize2ReceiveName = authorize2ReceiveName;
	}

	public String getAuthorize2ReceiveName() {
		return authorize2ReceiveName;
	}

	/**
	 * The two payment amounts for the first and second bound accounts are independent Doubles.
	 * Their sum is never checked against the loan amount or any other field here.
	 */
	public void setAuthorize1PaymentAmount(Double authorize1PaymentAmount) {
		this.authorize1PaymentAmount = authorize1PaymentAmount;
	}

	public Double getAuthorize1PaymentAmount() {
		return authorize1PaymentAmount;
	}

	public void setHouseholdRegisterAddress(String householdRegisterAddress) {
		this.householdRegisterAddress = householdRegisterAddress;
	}

	public String getHouseholdRegisterAddress() {
		return householdRegisterAddress;
	}

	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

	public String getOccupation() {
		return occupation;
	}

	public void setNoFamilyRelationShip(String noFamilyRelationShip) {
		this.noFamilyRelationShip = noFamilyRelationShip;
	}

	public String getNoFamilyRelationShip() {
		return noFamilyRelationShip;
	}

	/**
	 * Spouse name, certificate number and mobile are set separately. Nothing here requires them to
	 * be filled together or ties them to customerMarriage.
	 */
	public void setSpouseCertID(String spouseCertID) {
		this.spouseCertID = spouseCertID;
	}

	public String getSpouseCertID() {
		return spouseCertID;
	}

	public void setReceiveAccount(String receiveAccount) {
		this.receiveAccount = receiveAccount;
	}

	public String getReceiveAccount() {
		return receiveAccount;
	}

	public void setSpouseName(String spouseName) {
		this.spouseName = spouseName;
	}

	public String getSpouseName() {
		return spouseName;
	}

	public void setSpouseMobilephone(String spouseMobilephone) {
		this.spouseMobilephone = spouseMobilephone;
	}

	public String getSpouseMobilephone() {
		return spouseMobilephone;
	}

	public void setWorkUnitKind(String workUnitKind) {
		this.workUnitKind = workUnitKind;
	}

	public String getWorkUnitKind() {
		return workUnitKind;
	}

	public void setAuthorize2ReceiveAccount(String authorize2ReceiveAccount) {
		this.authorize2ReceiveAccount = authorize2ReceiveAccount;
	}

	public String getAuthorize2ReceiveAccount() {
		return authorize2ReceiveAccount;
	}

	public void setAuthorize2PaymentAmount(Double authorize2PaymentAmount) {
		this.authorize2PaymentAmount = authorize2PaymentAmount;
	}

	public Double getAuthorize2PaymentAmount() {
		return authorize2PaymentAmount;
	}

	public void setLoanCountMultiple(Double loanCountMultiple) {
		this.loanCountMultiple = loanCountMultiple;
	}

	public Double getLoanCountMultiple() {
		return loanCountMultiple;
	}

	public void setReceiveAccountName(String receiveAccountName) {
		this.receiveAccountName = receiveAccountName;
	}

	public String getReceiveAccountName() {
		return receiveAccountName;
	}

	public void setBusinessType(String businessType) {
		this.businessType = businessType;
	}

	public String getBusinessType() {
		return businessType;
	}

	public void setAuthorize1ReceiveBank(String authorize1ReceiveBank) {
		this.authorize1ReceiveBank = authorize1ReceiveBank;
	}

	public String getAuthorize1ReceiveBank() {
		return authorize1ReceiveBank;
	}

	public void setApplyDate(String applyDate) {
		this.applyDate = applyDate;
	}

	public String getApplyDate() {
		return applyDate;
	}

	public void setCustomerBirthDay(String customerBirthDay) {
		this.customerBirthDay = customerBirthDay;
	}

	public String getCustomerBirthDay() {
		return customerBirthDay;
	}

	public void setRepaymentAccountBank(String repaymentAccountBank) {
		this.repaymentAccountBank = repaymentAccountBank;
	}

	public String getRepaymentAccountBank() {
		return repaymentAccountBank;
	}

	public void setFamilyAddress(String familyAddress) {
		this.familyAddress = familyAddress;
	}

	public String getFamilyAddress() {
		return familyAddress;
	}

	public void setCustomerMarriage(String customerMarriage) {
		this.customerMarriage = customerMarriage;
	}

	public String getCustomerMarriage() {
		return customerMarriage;
	}

	public void setCustomerCertID(String customerCertID) {
		this.customerCertID = customerCertID;
	}

	public String getCustomerCertID() {
		return customerCertID;
	}

	public void setWorkCorpName(String workCorpName) {
		this.workCorpName = workCorpName;
	}

	public String getWorkCorpName() {
		return workCorpName;
	}

	/**
	 * Stores the reference itself, without copying it. A list changed by the caller after this
	 * call also changes what getLoanImageList returns, and null is accepted and kept.
	 */
	public void setLoanImageList(List<LoanImageDto> loanImageList) {
		this.loanImageList = loanImageList;
	}

	/**
	 * Returns the stored list itself, or null if the setter was never called. Callers that loop
	 * over it need a null check, and anything they add to or remove from it changes this object's
	 * data.
	 */
	public List<LoanImageDto> getLoanImageList() {
		return loanImageList;
	}

	/**
	 * serialNo's getter precedes its setter here. The pair reads and writes only serialNo.
	 */
	public String getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public String getFamilyHousePhone() {
		return familyHousePhone;
	}

	public void setFamilyHousePhone(String familyHousePhone) {
		this.familyHousePhone = familyHousePhone;
	}

	public Double getLoanServiceFeeRate() {
		return loanServiceFeeRate;
	}

	public void setLoanServiceFeeRate(Double loanServiceFeeRate) {
		this.loanServiceFeeRate = loanServiceFeeRate;
	}

	public String getRecommendRemark() {
		return recommendRemark;
	}

	public void setRecommendRemark(String recommendRemark) {
		this.recommendRemark = recommendRemark;
	}

	public String getLoanBelongBranchBk() {
		return loanBelongBranchBk;
	}

	public void setLoanBelongBranchBk(String loanBelongBranchBk) {
		this.loanBelongBranchBk = loanBelongBranchBk;
	}

	public String getLoanBelongBranchDs() {
		return loanBelongBranchDs;
	}

	public void setLoanBelongBranchDs(String loanBelongBranchDs) {
		this.loanBelongBranchDs = loanBelongBranchDs;
	}

	public String getLoanBelongArea() {
		return loanBelongArea;
	}

	public void setLoanBelongArea(String loanBelongArea) {
		this.loanBelongArea = loanBelongArea;
	}

	/**
	 * Returns 0 for an instance whose age was never set, because the field is a primitive.
	 */
	public int getCustomerAge() {
		return customerAge;
	}

	/**
	 * Accepts any int, including negative values or 0. No range check is made, so
	 * setCustomerAge(-5) is stored and returned as -5.
	 */
	public void setCustomerAge(int customerAge) {
		this.customerAge = customerAge;
	}

	public String getCustomerTitle() {
		return customerTitle;
	}

	public void setCustomerTitle(String customerTitle) {
		this.customerTitle = customerTitle;
	}

	public String getCustomerDegree() {
		return customerDegree;
	}

	public void setCustomerDegree(String customerDegree) {
		this.customerDegree = customerDegree;
	}

	/**
	 * Like customerAge, a fresh instance reports a family size of 0 rather than null.
	 */
	public int getFamilySize() {
		return familySize;
	}

	public void setFamilySize(int familySize) {
		this.familySize = familySize;
	}

	public int getLocalYear() {
		return localYear;
	}

	public void setLocalYear(int localYear) {
		this.localYear = localYear;
	}

	/**
	 * The accessor names keep the field's spelling, so the bean property is industryLongth.
	 * Renaming the field or accessors would change that property name for any code that looks it
	 * up by name.
	 */
	public int getIndustryLongth() {
		return industryLongth;
	}

	public void setIndustryLongth(int industryLongth) {
		this.industryLongth = industryLongth;
	}

	public Double getShareSratio() {
		return shareSratio;
	}

	public void setShareSratio(Double shareSratio) {
		this.shareSratio = shareSratio;
	}

	/**
	 * Primitive int, so staffNumber defaults to 0 and cannot hold null. A large staff count beyond
	 * Integer.MAX_VALUE cannot be represented.
	 */
	public int getStaffNumber() {
		return staffNumber;
	}

	public void setStaffNumber(int staffNumber) {
		this.staffNumber = staffNumber;
	}

	public Double getAnnualSales() {
		return annualSales;
	}

	public void setAnnualSales(Double annualSales) {
		this.annualSales = annualSales;
	}

	/**
	 * The setter is placed before the getter here. It stores the rate unchanged, as the other rate
	 * setters do.
	 */
	public void setManageFeeRate(Double manageFeeRate) {
		this.manageFeeRate = manageFeeRate;
	}

	public Double getManageFeeRate() {
		return manageFeeRate;
	}

	public String getHouseHoldFrom() {
		return houseHoldFrom;
	}

	public void setHouseHoldFrom(String houseHoldFrom) {
		this.houseHoldFrom = houseHoldFrom;
	}

	public String getPersonalType() {
		return personalType;
	}

	public void setPersonalType(String personalType) {
		this.personalType = personalType;
	}

	public String getLoanBelongBranchName() {
		return loanBelongBranchName;
	}

	public void setLoanBelongBranchName(String loanBelongBranchName) {
		this.loanBelongBranchName = loanBelongBranchName;
	}

	public String getFamilyAddressCode() {
		return familyAddressCode;
	}

	public void setFamilyAddressCode(String familyAddressCode) {
		this.familyAddressCode = familyAddressCode;
	}

	/**
	 * An estimated monthly income, stored apart from monthIncome and familyMonthIncome. The getter
	 * returns null until the setter is called.
	 */
	public Double getReckonMonthlyInCome() {
		return reckonMonthlyInCome;
	}

	public void setReckonMonthlyInCome(Double reckonMonthlyInCome) {
		this.reckonMonthlyInCome = reckonMonthlyInCome;
	}

	/**
	 * Returns a String even though the field comment describes a year count. Callers needing a
	 * number must parse it and handle values that are not numeric.
	 */
	public String getWorkBeginYear()
	{
		return workBeginYear;
	}

	public void setWorkBeginYear(String workBeginYear)
	{
		this.workBeginYear = workBeginYear;
	}

	public String getReceiveAccountBankNo() {
		return receiveAccountBankNo;
	}

	public void setReceiveAccountBankNo(String receiveAccountBankNo) {
		this.receiveAccountBankNo = receiveAccountBankNo;
	}
	
	/**
	 * Returns the stored String unchanged. The existing comments give loanBelongBranchName the
	 * same description, but the two fields are independent, so setting one does not fill the
	 * other.
	 */
	public String getDirection()
	{
		return direction;
	}

	public void setDirection(String direction)
	{
		this.direction = direction;
	}

	public String getEnterpriseAge() {
		return enterpriseAge;
	}

	public void setEnterpriseAge(String enterpriseAge) {
		this.enterpriseAge = enterpriseAge;
	}

	public String getWorkYears() {
		return workYears;
	}

	public void setWorkYears(String workYears) {
		this.workYears = workYears;
	}

	public String getUsedName()
	{
		return usedName;
	}

	public void setUsedName(String usedName)
	{
		this.usedName = usedName;
	}

	public String getCustomerLocation()
	{
		return customerLocation;
	}

	public void setCustomerLocation(String customerLocation)
	{
		this.customerLocation = customerLocation;
	}

	public String getSchoolName()
	{
		return schoolName;
	}

	public void setSchoolName(String schoolName)
	{
		this.schoolName = schoolName;
	}

	public String getGraduateTime()
	{
		return graduateTime;
	}

	public void setGraduateTime(String graduateTime)
	{
		this.graduateTime = graduateTime;
	}

	public String getHouseFlag()
	{
		return houseFlag;
	}

	public void setHouseFlag(String houseFlag)
	{
		this.houseFlag = houseFlag;
	}

	public String getHouseProvinces()
	{
		return houseProvinces;
	}

	public void setHouseProvinces(String houseProvinces)
	{
		this.houseProvinces = houseProvinces;
	}

	public String getDetailedHouseADD()
	{
		return detailedHouseADD;
	}

	public void setDetailedHouseADD(String detailedHouseADD)
	{
		this.detailedHouseADD = detailedHouseADD;
	}

	public String getHouseArea()
	{
		return houseArea;
	}

	public void setHouseArea(String houseArea)
	{
		this.houseArea = houseArea;
	}

	public String getDepartment()
	{
		return department;
	}

	public void setDepartment(String department)
	{
		this.department = department;
	}

	/**
	 * The opening brace sits on the same line here, unlike the neighbouring accessors; the layout
	 * does not change behaviour.
	 */
	public String getEnroll() { 
		return enroll;
	}

	public void setEnroll(String enroll)
	{
		this.enroll = enroll;
	}

	public String getTakenCase()
	{
		return takenCase;
	}

	public void setTakenCase(String takenCase)
	{
		this.takenCase = takenCase;
	}

	public String getCorpArea()
	{
		return corpArea;
	}

	public void setCorpArea(String corpArea)
	{
		this.corpArea = corpArea;
	}

	/**
	 * The getter name keeps the field's exact capitals and underscore, which fixes the bean
	 * property name as HRCorp_Area.
	 */
	public String getHRCorp_Area()
	{
		return HRCorp_Area;
	}

	/**
	 * The parameter differs from the field only in its first letter's case, so the bare name
	 * HRCorp_Area on the left resolves to the field. Renaming the parameter to HRCorp_Area would
	 * shadow the field and turn this line into a self-assignment that leaves the field null.
	 */
	public void setHRCorp_Area(String hRCorp_Area)
	{
		HRCorp_Area = hRCorp_Area;
	}

	public String getFirstTel()
	{
		return firstTel;
	}

	public void setFirstTel(String firstTel)
	{
		this.firstTel = firstTel;
	}

	public String getAccountRepayBankId()
	{
		return accountRepayBankId;
	}

	public void setAccountRepayBankId(String accountRepayBankId)
	{
		this.accountRepayBankId = accountRepayBankId;
	}

	public String getWorkProvinces()
	{
		return workProvinces;
	}

	public void setWorkProvinces(String workProvinces)
	{
		this.workProvinces = workProvinces;
	}

	public String getWorkAdd()
	{
		return workAdd;
	}

	public void setWorkAdd(String workAdd)
	{
		this.workAdd = workAdd;
	}

	/**
	 * Holds a repayer name separate from customerName and receiveAccountName. Nothing here checks
	 * that they match.
	 */
	public String getAcountRepayName()
	{
		return acountRepayName;
	}

	public void setAcountRepayName(String acountRepayName)
	{
		this.acountRepayName = acountRepayName;
	}

	/**
	 * By the field comment, the meaning of this ID depends on the address type, but no type flag
	 * is stored next to it. The pairing with address is also kept only by callers: setting one
	 * leaves the other as it was.
	 */
	public String getAddressID()
	{
		return addressID;
	}

	public void setAddressID(String addressID)
	{
		this.addressID = addressID;
	}

	public String getAddress()
	{
		return address;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}

	/**
	 * Boxed Double, so null means never set, unlike the int fields, where unset reads as 0.
	 */
	public Double getFamilyMonthIncome() {
		return familyMonthIncome;
	}

	public void setFamilyMonthIncome(Double familyMonthIncome) {
		this.familyMonthIncome = familyMonthIncome;
	}

	/**
	 * Certificate start date, due date and issuing bureau are stored as separate Strings. No
	 * ordering between the start and due dates is checked.
	 */
	public String getCustomerCertStartingdate() {
		return customerCertStartingdate;
	}

	public void setCustomerCertStartingdate(String customerCertStartingdate) {
		this.customerCertStartingdate = customerCertStartingdate;
	}

	public String getSignAddress() {
		return signAddress;
	}

	public void setSignAddress(String signAddress) {
		this.signAddress = signAddress;
	}

	public String getCustomerEducationEx() {
		return customerEducationEx;
	}

	public void setCustomerEducationEx(String customerEducationEx) {
		this.customerEducationEx = customerEducationEx;
	}

	/**
	 * The last accessor pair. By the field comments it holds a region name, kept apart from
	 * familyAddressCode; neither field is derived from the other here, so callers must set both to
	 * keep them consistent.
	 */
	public String getAddressTranscode() {
		return addressTranscode;
	}

	public void setAddressTranscode(String addressTranscode) {
		this.addressTranscode = addressTranscode;
	}
	
	
}
