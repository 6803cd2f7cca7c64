/*
 * Holds one loan application's details as plain bean properties: applicant identity and personal
 * data, employment, sales routing, product and fee figures. Each getter and setter returns or
 * stores the value unchanged, with no check or conversion, so any string, including null, is kept
 * as given. Most properties are strings. Only the loan term (int) and the three fee and amount
 * figures (double) are numeric, and they read as 0 rather than null until set.
 */
package com.velvora.app.lending.bizlets;

public class ApplyInfo  {
	
	/**IsGrap**/
	private String IsGrap;
	
	/**
	 * The value is kept exactly as set. No other member of the class reads it or derives anything
	 * from it.
	 */
	public String getIsGrap() {
		return IsGrap;
	}

	public void setIsGrap(String isGrap) {
		IsGrap = isGrap;
	}

	/** InputTime **/
	private String InputTime;

	/**
	 * InputTime is independent of InputDate and grapInputDate. Setting one leaves the other two
	 * untouched, so a caller must set each one it needs.
	 */
	public String getInputTime() {
		return InputTime;
	}

	public void setInputTime(String inputTime) {
		InputTime = inputTime;
	}

	/** 申请客户**/
	private String CustomerName;

	public String getCustomerName() {
		return CustomerName;
	}

	public void setCustomerName(String customerName) {
		CustomerName = customerName;
	}

	
	/**曾用名**/
	private String UsedName;

	public String getUsedName() {
		return UsedName;
	}

	public void setUsedName(String usedName) {
		UsedName = usedName;
	}
	
	/**证件号码**/
	private String CertID;

	/**
	 * The certificate number is stored with no format or length check, so any text is accepted as
	 * is.
	 */
	public String getCertID() {
		return CertID;
	}

	public void setCertID(String certID) {
		CertID = certID;
	}

	
	/**证件类型**/
	private String CertType;

	public String getCertType() {
		return CertType;
	}

	public void setCertType(String certType) {
		CertType = certType;
	}

	/**雇佣类型**/
	private String Employeetype;

	public String getEmployeetype() {
		return Employeetype;
	}

	public void setEmployeetype(String employeetype) {
		Employeetype = employeetype;
	}
	
	/**证件到期日期**/
	private String Certificateduedate;

	/**
	 * This holds the same kind of value as IDMaturity, but the two fields are not linked: setting
	 * one never updates the other. A reader of one sees nothing written to the other.
	 */
	public String getCertificateduedate() {
		return Certificateduedate;
	}

	public void setCertificateduedate(String certificateduedate) {
		Certificateduedate = certificateduedate;
	}


	/**籍贯地址**/
	private String NativeAdd;

	public String getNativeAdd() {
		return NativeAdd;
	}

	public void setNativeAdd(String nativeAdd) {
		NativeAdd = nativeAdd;
	}
	
	/**婚姻状况**/
	private String Marriage;

	public String getMarriage() {
		return Marriage;
	}

	public void setMarriage(String marriage) {
		Marriage = marriage;
	}
	
	/**申请客户性别**/
	private String Sex;

	public String getSex() {
		return Sex;
	}

	public void setSex(String sex) {
		Sex = sex;
	}

	/**申请客户生日**/
	private String Birthday;

	public String getBirthday() {
		return Birthday;
	}

	
	
	public void setBirthday(String birthday) {
		Birthday = birthday;
	}
	
	//客户所在地
	private String CustomerLocation;

	public String getCustomerLocation() {
		return CustomerLocation;
	}

	public void setCustomerLocation(String customerLocation) {
		CustomerLocation = customerLocation;
	}

	/**本地房产标志**/
	private String LocalHouseFlag;

	public String getLocalHouseFlag() {
		return LocalHouseFlag;
	}

	public void setLocalHouseFlag(String localHouseFlag) {
		LocalHouseFlag = localHouseFlag;
	}
	
	/**公积金缴纳**/
	private String ProvidentFund;

	public String getProvidentFund() {
		return ProvidentFund;
	}

	public void setProvidentFund(String providentFund) {
		ProvidentFund = providentFund;
	}

	/**单位性质**/
	private String UnitKind;

	public String getUnitKind() {
		return UnitKind;
	}

	public void setUnitKind(String unitKind) {
		UnitKind = unitKind;
	}
	
	/**职务级别**/
	private String PosionLevel;

	public String getPosionLevel() {
		return PosionLevel;
	}

	public void setPosionLevel(String posionLevel) {
		PosionLevel = posionLevel;
	}

	/**征信客户类型**/
	private String CreditCustomerType;

	public String getCreditCustomerType() {
		return CreditCustomerType;
	}

	public void setCreditCustomerType(String creditCustomerType) {
		CreditCustomerType = creditCustomerType;
	}

	/**社保信息**/
	private String Enroll;

	public String getEnroll() {
		return Enroll;
	}

	public void setEnroll(String enroll) {
		Enroll = enroll;
	}

	/**受理类型**/
	private String TakenCase;

	public String getTakenCase() {
		return TakenCase;
	}

	public void setTakenCase(String takenCase) {
		TakenCase = takenCase;
	}
	
	/**征信地址**/
	private String AddressID;

	public String getAddressID() {
		return AddressID;
	}

	public void setAddressID(String addressID) {
		this.AddressID = addressID;
	}

	/**工作单位省份**/
	private String WorkProvinces;

	/**
	 * The whole region is held as one string. Nothing here splits it into province, city or
	 * district parts, and the same holds for FamilyProvinces.
	 */
	public String getWorkProvinces() {
		return WorkProvinces;
	}

	public void setWorkProvinces(String workProvinces) {
		this.WorkProvinces = workProvinces;
	}
	
	/**家庭住宅省地市区**/
	private String FamilyProvinces;

	public String getFamilyProvinces() {
		return FamilyProvinces;
	}

	public void setFamilyProvinces(String familyProvinces) {
		this.FamilyProvinces = familyProvinces;
	}
	
	/**学历**/
	private String EduExperience;

	public String getEduExperience() {
		return EduExperience;
	}

	public void setEduExperience(String eduExperience) {
		this.EduExperience = eduExperience;
	}
	
	/**职业**/
	private String Occupation;

	public String getOccupation() {
		return Occupation;
	}

	public void setOccupation(String occupation) {
		this.Occupation = occupation;
	}
	
	/**车贷支付金额**/
	private String CarloanPayments;

	/**
	 * The payment amount is kept as text, unlike Businesssum. No parsing or rounding happens here,
	 * and a non-numeric value is accepted.
	 */
	public String getCarloanPayments() {
		return CarloanPayments;
	}

	public void setCarloanPayments(String carloanPayments) {
		this.CarloanPayments = carloanPayments;
	}
	
	/**证件到期日**/
	private String IDMaturity;

	/**
	 * The value is not linked to Certificateduedate; see that property.
	 */
	public String getIDMaturity() {
		return IDMaturity;
	}

	public void setIDMaturity(String idMaturity) {
		this.IDMaturity = idMaturity;
	}
	
	/**Autreason**/
	private String Autreason;
	


	public String getAutreason() {
		return Autreason;
	}

	public void setAutreason(String autreason) {
		this.Autreason = autreason;
	}
	
	/**业务品种号**/
	private String BusinessType;

	public String getBusinessType() {
		return BusinessType;
	}

	public void setBusinessType(String businessType) {
		BusinessType = businessType;
	}
	
	/**操作业务员**/
	private String OperateUserID;

	public String getOperateUserID() {
		return OperateUserID;
	}

	public void setOperateUserID(String operateUserID) {
		OperateUserID = operateUserID;
	}
	
	/**所属团队**/
	private String SaleteamID;

	public String getSaleteamID() {
		return SaleteamID;
	}

	public void setSaleteamID(String saleteamID) {
		SaleteamID = saleteamID;
	}
	
	/**业务所在网点**/
	
	private String OperateorgID;
	
	
	
	public String getOperateorgID() {
		return OperateorgID;
	}

	public void setOperateorgID(String operateorgID) {
		OperateorgID = operateorgID;
	}

	/**主要产品**/
	private String PrimaryProduct;
	
	public String getPrimaryProduct() {
		return PrimaryProduct;
	}

	public void setPrimaryProduct(String primaryProduct) {
		PrimaryProduct = primaryProduct;
	}

	/**分配额度号**/
	
	private String LineID;
	
	
	public String getLineID() {
		return LineID;
	}

	public void setLineID(String lineID) {
		LineID = lineID;
	}
	
	
	
	/**项目编号**/
	private String ProjectNo;
	
	
	public String getProjectNo() {
		return ProjectNo;
	}

	public void setProjectNo(String projectNo) {
		ProjectNo = projectNo;
	}
	
	
	/**客户类型编号**/
	private String ExclusiveTypeNo;

	public String getExclusiveTypeNo() {
		return ExclusiveTypeNo;
	}

	public void setExclusiveTypeNo(String exclusiveTypeNo) {
		ExclusiveTypeNo = exclusiveTypeNo;
	}
	
	
	/**方案编号**/
	private String SchemeNo;
	

	public String getSchemeNo() {
		return SchemeNo;
	}

	public void setSchemeNo(String schemeNo) {
		SchemeNo = schemeNo;
	}
	
	/**录入日期**/
	private String InputDate;
	
	
	public String getInputDate() {
		return InputDate;
	}

	public void setInputDate(String inputDate) {
		InputDate = inputDate;
	}

	/**
	 * This is the only field whose name starts in lower case. Its accessors still follow the usual
	 * bean naming, getGrapInputDate and setGrapInputDate.
	 */
	private String grapInputDate;
    public String getGrapInputDate() {
		return grapInputDate;
	}

	public void setGrapInputDate(String grapInputDate) {
		this.grapInputDate = grapInputDate;
	}

	/**渠道信息**/
	private String Channel;

	public String getChannel() {
		return Channel;
	}

	public void setChannel(String channel) {
		Channel = channel;
	}
	
	
	/**贷款期限**/
	private int LoanTerm;

	/**
	 * LoanTerm is a primitive int, so an application whose term was never set reads as 0, and a
	 * caller cannot tell that apart from an explicit 0.
	 */
	public int getLoanTerm() {
		return LoanTerm;
	}

	public void setLoanTerm(int loanTerm) {
		LoanTerm = loanTerm;
	}
	
	/**服务费**/
	private double ServiceRates;

	/**
	 * ServiceRates is a primitive double that defaults to 0.0. As with PartnerRates, nothing
	 * checks its sign or range, so a negative rate is stored as given.
	 */
	public double getServiceRates() {
		return ServiceRates;
	}

	public void setServiceRates(double serviceRates) {
		ServiceRates = serviceRates;
	}
	
	/**渠道费**/
	private double PartnerRates;

	public double getPartnerRates() {
		return PartnerRates;
	}

	public void setPartnerRates(double partnerRates) {
		PartnerRates = partnerRates;
	}
	
	/**合同放款金额**/
	private double Businesssum;

	/**
	 * Businesssum is held as a binary double, so a decimal amount such as 0.1 is not stored
	 * exactly. Any exact money arithmetic has to convert it first.
	 */
	public double getBusinesssum() {
		return Businesssum;
	}

	public void setBusinesssum(double businesssum) {
		Businesssum = businesssum;
	}
	
   

}
