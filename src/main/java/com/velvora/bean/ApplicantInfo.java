/*
 * Carries one loan application's data as a flat, mutable holder: applicant identity, loan terms,
 * payment accounts, personal and work details, contacts and enterprise details. Every field is
 * public and also has a plain getter and setter, so callers may read or write either way with the
 * same effect. No accessor validates, converts or copies. The three amounts are primitive doubles
 * that start at 0.0, while every other value is a String that starts as null, including dates,
 * counts, terms and flags. No call order is required, and instances share no static state.
 */
package com.velvora.bean;

/**
 * Equality and hashing come from Object, since no method here overrides them, so two instances
 * with identical field values compare unequal. The class has only the implicit no-argument
 * constructor. Field names start with a capital letter, but JavaBeans introspection derives
 * property names from the accessors. So getSerialNo yields property serialNo, not SerialNo. Names
 * whose first two letters are capitals keep them, e.g. getHRContacts yields HRContacts and
 * getQQAccountNo yields QQAccountNo.
 */
public class ApplicantInfo {
	/**
	 * Stored as a String with no format check; the setter stores null or empty values unchanged,
	 * and nothing here keeps it unique across instances.
	 */
	public String SerialNo ;// 流水号
	public String BusinessType;	// 业务品种
	public String CertType; // 申请人证件类型
	public String CertId;// 申请人证件号
	public String CustomerName; // 申请人名称
	/**
	 * Kept as free text; the format, the time zone and whether it is set at all are left to
	 * whoever fills the object, and the same holds for every date-like String below.
	 */
	public String ApplicantTime;//申请时间
	public String LoanPurpose; // 贷款用途
	/**
	 * Independent of LoanPurpose: setting one does not clear or alter the other, so keeping the
	 * two consistent is up to the caller.
	 */
	public String OtherPurpose;// 具体用途
	public String SaleManageJobNum; // 销售经理工号
	public String BranchNetwork; // 网点名称
	/**
	 * Primitive double, so an unset amount reads as 0.0 and cannot be told apart from a real zero.
	 * Binary floating point also cannot hold most decimal fractions exactly (0.1 + 0.2 gives
	 * 0.30000000000000004), so sums built from these values may carry rounding error.
	 */
	public double BusinessSum; // 金额（申请信息）
	/**
	 * Kept as a String rather than a number, so a 12-month term is stored as "12" and any
	 * arithmetic needs parsing by the caller, which fails on null or non-numeric text.
	 */
	public String LoanTerm;// 借款时长（月）
	public String MainReturnType; // 还款方式
	/**
	 * Also text, so a count of periods must be parsed before any calculation.
	 */
	public String ReturnPeriod; // 按期/周将期数填入还款间隔字段；
	public String Currency; // 币种
	/**
	 * Card and account identifiers are Strings, which keeps leading zeros that a numeric type
	 * would drop, e.g. "0012" stays four characters.
	 */
	public String PaymentCardId ;// 支付卡号
	public String AccountInsubBank;// 开户行(账户所属银行)
	/**
	 * Bank name and bank code are separate fields with no link enforced between them; updating one
	 * leaves the other as it was.
	 */
	public String AccountInsubBankId;// 开户行编号(账户所属银行)
	public String GatheringName; // 收款人姓名
	public String GatheringCardId; //收款人卡片
	public String RateCode;// 利率类型
	public String LocalHouseFlag; // 本地住房标记
	public String CustomerType; // 客户类型
	public String ChildFlag; // 子女标记
	/**
	 * Personal attributes are stored exactly as given; no value set is enforced, so a code, a
	 * label, an empty string or null are all accepted.
	 */
	public String Sex ;// 性别
	public String BirthDay; // 出生日期
	public String CertificatedueDate; // 证件到期日
	/**
	 * Marriage and FamilyStatus are two separate fields; nothing here keeps them in step, so a
	 * caller writing one must decide whether to write the other.
	 */
	public String Marriage;// 婚姻状况
	public String EduExperience; // 教育程度
	public String CustomerLocation; // 申请人户籍地
	public String FamilyProvinces; // 省份
	public String NativeAdd; // 户口所在地(户籍地址)
	public String FamilyStatus; // 婚姻状况(家庭状况)
	public String ResidentAddressZip; //居住地邮编
	public String HouseArea;// 住房状况
	/**
	 * Telephone values are Strings so that leading zeros and separators survive. Area codes and
	 * extensions live in their own fields, for example CorpArea, WorkTel and CorpExtension, and
	 * joining them into one number is left to the caller.
	 */
	public String FamilyTel;//居住地电话
	public String MobileTelePhone; //手机号码
	/**
	 * Verification state is a String, not a boolean, so its accepted values are whatever the
	 * caller writes.
	 */
	public String IsCertTelePhone;// 手机号码是否经过验证
	public String EmailAdd; // 电子邮箱
	public String HRContacts;//单位人力资源部联系人
	public String HRZone;// 单位人力资源部电话区号
	public String WorkCorp; //工作单位名称
	public String Department; //所在部门
	public String WorkAdd;// 工作地址(单位地址)
	public String WorkZip;// 工作地址邮编(单位邮编)
	public String CorpArea;// 单位电话(区号)
	public String WorkTel;// 单位电话
	public String CorpExtension; // 单位电话分机号
	public String WorkNature; //职业状况
	public String Occupation; //职业
	public String UnitKind; //工作单位性质
	/**
	 * HeadShip and IndustryAge are distinct fields; nothing here derives one from the other.
	 */
	public String HeadShip; // 配偶职务(所在行业的从业年限)
	public String TechPost; // 职称
	/**
	 * WorkBeginDate, IndustryAge and IndustryStartDate are stored independently. No
	 * years-in-industry value is computed from a start date here, so they can disagree.
	 */
	public String WorkBeginDate;//开始工作时间
	public String IndustryAge;// 所在行业的从业年限
	public String FirstTel; // 首选通信电话
	public String FirstEmail; //首选通信邮箱
	/**
	 * Primitive double like BusinessSum: it defaults to 0.0, so an applicant with no recorded
	 * income cannot be told apart from one recorded as earning zero.
	 */
	public double MonthIncome ;// 个人月收入
	public String WeChatAccountNo;// 微信号
	public String QQAccountNo; // QQ号
	public String OwningCar; // 车辆拥有情况
	/**
	 * The family and non-family contact fields mirror each other, except that only the family
	 * contact has its own area-code field, KinsfolkCorpArea.
	 */
	public String FamilyName; // 家庭联系人姓名
	public String FamilyRelationship; //家庭联系人关系
	public String Remark1;//家庭联系人预留地址
	public String FamilyMobileTelephone; // 家庭联系人手机
	public String KinsfolkCorpArea;//家庭联系人区号
	public String FamilyTelephone;// 家庭联系人电话
	public String NoFamilyName; // 非家庭联系人姓名
	public String NoFamilyRelationship; // 非家庭联系人关系
	public String Remark2;//非家庭联系人预留地址
	public String NoFamilyMobileTelephone; // 非家庭联系人手机
	public String NoFamilyTelephone;  // 非家庭联系人电话
	public String TelArea; //企业联系人区号
	/**
	 * Enterprise fields sit on the same object as the personal ones. Nothing here marks which set
	 * applies to an application, so both may be filled, or either, or neither.
	 */
	public String EnterpCustomerName  ;// 企业全称
	public String EnterpCertType;// 证件类型
	public String EnterpCertId; // 证件号码
	public String EnterpCustomerType; // 客户类型
	public String BusinessLicense;// 营业执照号
	public String ExpiryDate; // 有效期限
	public String MainBusiness; // 主营业务
	/**
	 * A String, so a headcount must be parsed before numeric comparison; compared as text, "9"
	 * sorts after "10".
	 */
	public String StaffNumber; //员工人数
	public String EnterpriseEstabDate; // 成立日期
	/**
	 * A double that defaults to 0.0, with the same unset-versus-zero ambiguity and rounding
	 * behaviour as the other amounts.
	 */
	public double RegisterCapital ;// 企业注册资本(金)
	public String OperatingSiteOwnership;// 经营场所所有权
	public String IndustryStartDate; //行业经营起始日期
	public String IdGloballc;//企查查 主键
	
	/**
	 * Each accessor below reads or writes its field directly with no side effect, so calling a
	 * setter equals assigning the public field, and null is stored as given.
	 */
	public String getSerialNo() {
		return SerialNo;
	}
	public void setSerialNo(String serialNo) {
		SerialNo = serialNo;
	}
	public String getBusinessType() {
		return BusinessType;
	}
	public void setBusinessType(String businessType) {
		BusinessType = businessType;
	}
	public String getCertType() {
		return CertType;
	}
	public void setCertType(String certType) {
		CertType = certType;
	}
	public String getCertId() {
		return CertId;
	}
	public void setCertId(String certId) {
		CertId = certId;
	}
	public String getCustomerName() {
		return CustomerName;
	}
	public void setCustomerName(String customerName) {
		CustomerName = customerName;
	}
	public String getApplicantTime() {
		return ApplicantTime;
	}
	public void setApplicantTime(String applicantTime) {
		ApplicantTime = applicantTime;
	}
	public String getLoanPurpose() {
		return LoanPurpose;
	}
	public void setLoanPurpose(String loanPurpose) {
		LoanPurpose = loanPurpose;
	}
	public String getOtherPurpose() {
		return OtherPurpose;
	}
	public void setOtherPurpose(String otherPurpose) {
		OtherPurpose = otherPurpose;
	}
	public String getSaleManageJobNum() {
		return SaleManageJobNum;
	}
	public void setSaleManageJobNum(String saleManageJobNum) {
		SaleManageJobNum = saleManageJobNum;
	}
	public String getBranchNetwork() {
		return BranchNetwork;
	}
	public void setBranchNetwork(String branchNetwork) {
		BranchNetwork = branchNetwork;
	}
	public double getBusinessSum() {
		return BusinessSum;
	}
	public void setBusinessSum(double businessSum) {
		BusinessSum = businessSum;
	}
	public String getLoanTerm() {
		return LoanTerm;
	}
	public void setLoanTerm(String loanTerm) {
		LoanTerm = loanTerm;
	}
	public String getMainReturnType() {
		return MainReturnType;
	}
	public void setMainReturnType(String mainReturnType) {
		MainReturnType = mainReturnType;
	}
	public String getReturnPeriod() {
		return ReturnPeriod;
	}
	public void setReturnPeriod(String returnPeriod) {
		ReturnPeriod = returnPeriod;
	}
	public String getCurrency() {
		return Currency;
	}
	public void setCurrency(String currency) {
		Currency = currency;
	}
	public String getPaymentCardId() {
		return PaymentCardId;
	}
	public void setPaymentCardId(String paymentCardId) {
		PaymentCardId = paymentCardId;
	}
	public String getAccountInsubBank() {
		return AccountInsubBank;
	}
	public void setAccountInsubBank(String accountInsubBank) {
		AccountInsubBank = accountInsubBank;
	}
	public String getAccountInsubBankId() {
		return AccountInsubBankId;
	}
	public void setAccountInsubBankId(String accountInsubBankId) {
		AccountInsubBankId = accountInsubBankId;
	}
	public String getGatheringName() {
		return GatheringName;
	}
	public void setGatheringName(String gatheringName) {
		GatheringName = gatheringName;
	}
	public String getGatheringCardId() {
		return GatheringCardId;
	}
	public void setGatheringCardId(String gatheringCardId) {
		GatheringCardId = gatheringCardId;
	}
	public String getRateCode() {
		return RateCode;
	}
	public void setRateCode(String rateCode) {
		RateCode = rateCode;
	}
	public String getLocalHouseFlag() {
		return LocalHouseFlag;
	}
	public void setLocalHouseFlag(String localHouseFlag) {
		LocalHouseFlag = localHouseFlag;
	}
	public String getCustomerType() {
		return CustomerType;
	}
	public void setCustomerType(String customerType) {
		CustomerType = customerType;
	}
	public String getChildFlag() {
		return ChildFlag;
	}
	public void setChildFlag(String childFlag) {
		ChildFlag = childFlag;
	}
	public String getSex() {
		return Sex;
	}
	public void setSex(String sex) {
		Sex = sex;
	}
	public String getBirthDay() {
		return BirthDay;
	}
	public void setBirthDay(String birthDay) {
		BirthDay = birthDay;
	}
	public String getCertificatedueDate() {
		return CertificatedueDate;
	}
	public void setCertificatedueDate(String certificatedueDate) {
		CertificatedueDate = certificatedueDate;
	}
	public String getMarriage() {
		return Marriage;
	}
	public void setMarriage(String marriage) {
		Marriage = marriage;
	}
	public String getEduExperience() {
		return EduExperience;
	}
	public void setEduExperience(String eduExperience) {
		EduExperience = eduExperience;
	}
	public String getCustomerLocation() {
		return CustomerLocation;
	}
	public void setCustomerLocation(String customerLocation) {
		CustomerLocation = customerLocation;
	}
	public String getNativeAdd() {
		return NativeAdd;
	}
	public void setNativeAdd(String nativeAdd) {
		NativeAdd = nativeAdd;
	}
	public String getFamilyStatus() {
		return FamilyStatus;
	}
	public void setFamilyStatus(String familyStatus) {
		FamilyStatus = familyStatus;
	}
	public String getResidentAddressZip() {
		return ResidentAddressZip;
	}
	public void setResidentAddressZip(String residentAddressZip) {
		ResidentAddressZip = residentAddressZip;
	}
	public String getHouseArea() {
		return HouseArea;
	}
	public void setHouseArea(String houseArea) {
		HouseArea = houseArea;
	}
	public String getFamilyTel() {
		return FamilyTel;
	}
	public void setFamilyTel(String familyTel) {
		FamilyTel = familyTel;
	}
	public String getMobileTelePhone() {
		return MobileTelePhone;
	}
	public void setMobileTelePhone(String mobileTelePhone) {
		MobileTelePhone = mobileTelePhone;
	}
	public String getIsCertTelePhone() {
		return IsCertTelePhone;
	}
	public void setIsCertTelePhone(String isCertTelePhone) {
		IsCertTelePhone = isCertTelePhone;
	}
	public String getEmailAdd() {
		return EmailAdd;
	}
	public void setEmailAdd(String emailAdd) {
		EmailAdd = emailAdd;
	}
	public String getHRContacts() {
		return HRContacts;
	}
	/**
	 * Setter parameters lower-case only the first letter, giving hRContacts here and qQAccountNo
	 * further down; this has no effect on behaviour.
	 */
	public void setHRContacts(String hRContacts) {
		HRContacts = hRContacts;
	}
	public String getHRZone() {
		return HRZone;
	}
	public void setHRZone(String hRZone) {
		HRZone = hRZone;
	}
	public String getWorkCorp() {
		return WorkCorp;
	}
	public void setWorkCorp(String workCorp) {
		WorkCorp = workCorp;
	}
	public String getDepartment() {
		return Department;
	}
	public void setDepartment(String department) {
		Department = department;
	}
	public String getWorkAdd() {
		return WorkAdd;
	}
	public void setWorkAdd(String workAdd) {
		WorkAdd = workAdd;
	}
	public String getWorkZip() {
		return WorkZip;
	}
	public void setWorkZip(String workZip) {
		WorkZip = workZip;
	}
	public String getCorpArea() {
		return CorpArea;
	}
	public void setCorpArea(String corpArea) {
		CorpArea = corpArea;
	}
	public String getWorkTel() {
		return WorkTel;
	}
	public void setWorkTel(String workTel) {
		WorkTel = workTel;
	}
	public String getCorpExtension() {
		return CorpExtension;
	}
	public void setCorpExtension(String corpExtension) {
		CorpExtension = corpExtension;
	}
	public String getWorkNature() {
		return WorkNature;
	}
	public void setWorkNature(String workNature) {
		WorkNature = workNature;
	}
	public String getOccupation() {
		return Occupation;
	}
	public void setOccupation(String occupation) {
		Occupation = occupation;
	}
	public String getUnitKind() {
		return UnitKind;
	}
	public void setUnitKind(String unitKind) {
		UnitKind = unitKind;
	}
	public String getHeadShip() {
		return HeadShip;
	}
	public void setHeadShip(String headShip) {
		HeadShip = headShip;
	}
	public String getTechPost() {
		return TechPost;
	}
	public void setTechPost(String techPost) {
		TechPost = techPost;
	}
	public String getWorkBeginDate() {
		return WorkBeginDate;
	}
	public void setWorkBeginDate(String workBeginDate) {
		WorkBeginDate = workBeginDate;
	}
	public String getIndustryAge() {
		return IndustryAge;
	}
	public void setIndustryAge(String industryAge) {
		IndustryAge = industryAge;
	}
	public String getFirstTel() {
		return FirstTel;
	}
	public void setFirstTel(String firstTel) {
		FirstTel = firstTel;
	}
	public String getFirstEmail() {
		return FirstEmail;
	}
	public void setFirstEmail(String firstEmail) {
		FirstEmail = firstEmail;
	}
	public double getMonthIncome() {
		return MonthIncome;
	}
	public void setMonthIncome(double monthIncome) {
		MonthIncome = monthIncome;
	}
	public String getWeChatAccountNo() {
		return WeChatAccountNo;
	}
	public void setWeChatAccountNo(String weChatAccountNo) {
		WeChatAccountNo = weChatAccountNo;
	}
	public String getQQAccountNo() {
		return QQAccountNo;
	}
	public void setQQAccountNo(String qQAccountNo) {
		QQAccountNo = qQAccountNo;
	}
	public String getOwningCar() {
		return OwningCar;
	}
	public void setOwningCar(String owningCar) {
		OwningCar = owningCar;
	}
	public String getFamilyName() {
		return FamilyName;
	}
	public void setFamilyName(String familyName) {
		FamilyName = familyName;
	}
	public String getFamilyRelationship() {
		return FamilyRelationship;
	}
	public void setFamilyRelationship(String familyRelationship) {
		FamilyRelationship = familyRelationship;
	}
	public String getRemark1() {
		return Remark1;
	}
	public void setRemark1(String remark1) {
		Remark1 = remark1;
	}
	public String getFamilyMobileTelephone() {
		return FamilyMobileTelephone;
	}
	public void setFamilyMobileTelephone(String familyMobileTelephone) {
		FamilyMobileTelephone = familyMobileTelephone;
	}
	public String getKinsfolkCorpArea() {
		return KinsfolkCorpArea;
	}
	public void setKinsfolkCorpArea(String kinsfolkCorpArea) {
		KinsfolkCorpArea = kinsfolkCorpArea;
	}
	public String getFamilyTelephone() {
		return FamilyTelephone;
	}
	public void setFamilyTelephone(String familyTelephone) {
		FamilyTelephone = familyTelephone;
	}
	public String getNoFamilyName() {
		return NoFamilyName;
	}
	public void setNoFamilyName(String noFamilyName) {
		NoFamilyName = noFamilyName;
	}
	public String getNoFamilyRelationship() {
		return NoFamilyRelationship;
	}
	public void setNoFamilyRelationship(String noFamilyRelationship) {
		NoFamilyRelationship = noFamilyRelationship;
	}
	public String getRemark2() {
		return Remark2;
	}
	public void setRemark2(String remark2) {
		Remark2 = remark2;
	}
	public String getNoFamilyMobileTelephone() {
		return NoFamilyMobileTelephone;
	}
	public void setNoFamilyMobileTelephone(String noFamilyMobileTelephone) {
		NoFamilyMobileTelephone = noFamilyMobileTelephone;
	}
	public String getNoFamilyTelephone() {
		return NoFamilyTelephone;
	}
	public void setNoFamilyTelephone(String noFamilyTelephone) {
		NoFamilyTelephone = noFamilyTelephone;
	}
	public String getTelArea() {
		return TelArea;
	}
	public void setTelArea(String telArea) {
		TelArea = telArea;
	}
	public String getEnterpCustomerName() {
		return EnterpCustomerName;
	}
	public void setEnterpCustomerName(String enterpCustomerName) {
		EnterpCustomerName = enterpCustomerName;
	}
	public String getEnterpCertType() {
		return EnterpCertType;
	}
	public void setEnterpCertType(String enterpCertType) {
		EnterpCertType = enterpCertType;
	}
	public String getEnterpCertId() {
		return EnterpCertId;
	}
	public void setEnterpCertId(String enterpCertId) {
		EnterpCertId = enterpCertId;
	}
	public String getEnterpCustomerType() {
		return EnterpCustomerType;
	}
	public void setEnterpCustomerType(String enterpCustomerType) {
		EnterpCustomerType = enterpCustomerType;
	}
	public String getBusinessLicense() {
		return BusinessLicense;
	}
	public void setBusinessLicense(String businessLicense) {
		BusinessLicense = businessLicense;
	}
	public String getExpiryDate() {
		return ExpiryDate;
	}
	public void setExpiryDate(String expiryDate) {
		ExpiryDate = expiryDate;
	}
	public String getMainBusiness() {
		return MainBusiness;
	}
	public void setMainBusiness(String mainBusiness) {
		MainBusiness = mainBusiness;
	}
	public String getStaffNumber() {
		return StaffNumber;
	}
	public void setStaffNumber(String staffNumber) {
		StaffNumber = staffNumber;
	}
	public String getEnterpriseEstabDate() {
		return EnterpriseEstabDate;
	}
	public void setEnterpriseEstabDate(String enterpriseEstabDate) {
		EnterpriseEstabDate = enterpriseEstabDate;
	}
	public double getRegisterCapital() {
		return RegisterCapital;
	}
	public void setRegisterCapital(double registerCapital) {
		RegisterCapital = registerCapital;
	}
	public String getOperatingSiteOwnership() {
		return OperatingSiteOwnership;
	}
	public void setOperatingSiteOwnership(String operatingSiteOwnership) {
		OperatingSiteOwnership = operatingSiteOwnership;
	}
	/**
	 * The accessors for FamilyProvinces, IdGloballc and IndustryStartDate sit after the enterprise
	 * ones rather than beside their fields; the order has no effect on behaviour.
	 */
	public String getFamilyProvinces() {
		return FamilyProvinces;
	}
	public void setFamilyProvinces(String familyProvinces) {
		FamilyProvinces = familyProvinces;
	}
	public String getIdGloballc() {
		return IdGloballc;
	}
	public void setIdGloballc(String idGloballc) {
		IdGloballc = idGloballc;
	}
	public String getIndustryStartDate() {
		return IndustryStartDate;
	}
	public void setIndustryStartDate(String industryStartDate) {
		IndustryStartDate = industryStartDate;
	}
}
