/*
 * Holds one deposit record as a mutable JavaBean of thirty-two private fields, each with a public
 * getter and setter that read or replace it directly. Text fields start as empty strings and the
 * numeric fields (balance, amounts, rates) start at 0, so a new instance returns no nulls until a
 * setter is given one. No method validates, converts or links one field to another.
 */
package com.velvora.impl.szpab.interfaces.instance;

/**
 * No constructor is declared, so only the implicit no-argument one exists, and callers fill an
 * instance through the setters.
 */
public class AgilityDepositBean {
	/**
	 * Because of the empty-string defaults, a field that is never set reads back as "" rather than
	 * null. A setter passed null stores null.
	 */
	private String sCustomerID = ""; /* 2、	客户号 */
	private String sCustomerName = ""; /* 3、	客户名称 */
	private String sGlobaltype = ""; /* 4、	证件类型 */
	private String sGlobalId = "";	/* 5、	证件号码 */
	/**
	 * sClientNo is a separate field from sCustomerID even though both carry the same label, so
	 * setting one leaves the other unchanged.
	 */
	private String sClientNo = "";  /* 6、	客户号 */
	private String sOrgID = ""; /*7、	归属机构号 */
	/**
	 * Dates are kept as plain strings, and no format is checked on either set or get.
	 */
	private String sDealDate = "";	/* 8、	处理日期 */
	private String sRemark = ""; /* 9、	处理意见 */
	private String sRightID = ""; /* 10、	权限标志 */
	/**
	 * sDate2 and sAcctOpenDate are likewise independent fields that share a label.
	 */
	private String sDate2 = "";	/* 11、	开户日期 */
	private String sAcctOpenDate = ""; /* 12、	开户日期 */
	private String sCcy = ""; /* 13、	币种 */
	/**
	 * This and the other double fields hold numbers despite the s prefix. Because the default is
	 * 0, an unset balance cannot be told apart from a real zero balance.
	 */
	private double sActualBal = 0; /* 14、	余额 */
	private String sDrawType = ""; /* 15、	中途支取标志 */
	private String sBusinessKind = ""; /* 16、	业务类型 */
	private String sDepostitSerialNo = ""; /* 17、	开户流水号 */
	private String sUserID = ""; /* 18、	营销人员编号 */
	private String sMaturityDate = ""; /* 19、	到期日 */
	private double sAmt = 0;   /* 20、	开户金额 */
	private double sLimitAmt = 0;   /* 限额 */
	private String sDeductAcctNo = ""; /* 21、	提款账号 */
	private String sRateMode = ""; /* 22、	利率性质 */
	private String sRateFloatType = ""; /* 23、	浮动方式 */
	private double sIntRate = 0; /* 24、 月利率 */
	private double sBaseRate = 0; /* 25、 基准利率 */
	private String sLoanTerm = ""; /* 26、	期限 */
	private double sExecuteRate = 0; /* 27、	执行利率 */
	private String sPurpose = ""; /* 28、	资金用途 */
	private String sOtherPurpose = ""; /* 其他资金用途 */
	private String sBusinessChannel = ""; /* 业务渠道 */
	private String sContractSerialno = ""; /* 协议编号 */
	private String sArtificialno = ""; /* 证件编号 */
	
	
	
	/**
	 * Accessor names keep the field's s prefix in capitals. Since a name with two leading capitals
	 * is not lowercased, JavaBeans introspection sees properties such as SCustomerID rather than
	 * customerID, and reflective mappers or templates must use those names.
	 */
	public String getSCustomerID() {
		return sCustomerID;
	}
	/**
	 * The parameter drops the prefix, so it never shadows the field and the assignment needs no
	 * this qualifier.
	 */
	public void setSCustomerID(String customerID) {
		sCustomerID = customerID;
	}
	public String getSCustomerName() {
		return sCustomerName;
	}
	public void setSCustomerName(String customerName) {
		sCustomerName = customerName;
	}
	public String getSGlobaltype() {
		return sGlobaltype;
	}
	public void setSGlobaltype(String globaltype) {
		sGlobaltype = globaltype;
	}
	public String getSGlobalId() {
		return sGlobalId;
	}
	public void setSGlobalId(String globalId) {
		sGlobalId = globalId;
	}
	public String getSClientNo() {
		return sClientNo;
	}
	public void setSClientNo(String clientNo) {
		sClientNo = clientNo;
	}
	public String getSOrgID() {
		return sOrgID;
	}
	public void setSOrgID(String orgID) {
		sOrgID = orgID;
	}
	public String getSDealDate() {
		return sDealDate;
	}
	public void setSDealDate(String dealDate) {
		sDealDate = dealDate;
	}
	public String getSRemark() {
		return sRemark;
	}
	public void setSRemark(String remark) {
		sRemark = remark;
	}
	public String getSRightID() {
		return sRightID;
	}
	public void setSRightID(String rightID) {
		sRightID = rightID;
	}
	public String getSDate2() {
		return sDate2;
	}
	public void setSDate2(String date2) {
		sDate2 = date2;
	}
	public String getSAcctOpenDate() {
		return sAcctOpenDate;
	}
	public void setSAcctOpenDate(String acctOpenDate) {
		sAcctOpenDate = acctOpenDate;
	}
	public String getSCcy() {
		return sCcy;
	}
	public void setSCcy(String ccy) {
		sCcy = ccy;
	}
	public double getSActualBal() {
		return sActualBal;
	}
	public void setSActualBal(double actualBal) {
		sActualBal = actualBal;
	}
	public String getSDrawType() {
		return sDrawType;
	}
	public void setSDrawType(String drawType) {
		sDrawType = drawType;
	}
	public String getSBusinessKind() {
		return sBusinessKind;
	}
	public void setSBusinessKind(String businessKind) {
		sBusinessKind = businessKind;
	}
	public String getSDepostitSerialNo() {
		return sDepostitSerialNo;
	}
	public void setSDepostitSerialNo(String depostitSerialNo) {
		sDepostitSerialNo = depostitSerialNo;
	}
	public String getSUserID() {
		return sUserID;
	}
	public void setSUserID(String userID) {
		sUserID = userID;
	}
	public String getSMaturityDate() {
		return sMaturityDate;
	}
	public void setSMaturityDate(String maturityDate) {
		sMaturityDate = maturityDate;
	}
	public double getSAmt() {
		return sAmt;
	}
	public void setSAmt(double amt) {
		sAmt = amt;
	}
	public String getSDeductAcctNo() {
		return sDeductAcctNo;
	}
	public void setSDeductAcctNo(String deductAcctNo) {
		sDeductAcctNo = deductAcctNo;
	}
	public String getSRateMode() {
		return sRateMode;
	}
	public void setSRateMode(String rateMode) {
		sRateMode = rateMode;
	}
	public String getSRateFloatType() {
		return sRateFloatType;
	}
	public void setSRateFloatType(String rateFloatType) {
		sRateFloatType = rateFloatType;
	}
	public double getSIntRate() {
		return sIntRate;
	}
	public void setSIntRate(double intRate) {
		sIntRate = intRate;
	}
	public double getSBaseRate() {
		return sBaseRate;
	}
	public void setSBaseRate(double baseRate) {
		sBaseRate = baseRate;
	}
	public String getSLoanTerm() {
		return sLoanTerm;
	}
	public void setSLoanTerm(String loanTerm) {
		sLoanTerm = loanTerm;
	}
	public double getSExecuteRate() {
		return sExecuteRate;
	}
	public void setSExecuteRate(double executeRate) {
		sExecuteRate = executeRate;
	}
	public String getSPurpose() {
		return sPurpose;
	}
	public void setSPurpose(String purpose) {
		sPurpose = purpose;
	}
	public String getSOtherPurpose() {
		return sOtherPurpose;
	}
	public void setSOtherPurpose(String otherPurpose) {
		sOtherPurpose = otherPurpose;
	}
	public String getSBusinessChannel() {
		return sBusinessChannel;
	}
	public void setSBusinessChannel(String businessChannel) {
		sBusinessChannel = businessChannel;
	}
	public String getSContractSerialno() {
		return sContractSerialno;
	}
	public void setSContractSerialno(String contractSerialno) {
		sContractSerialno = contractSerialno;
	}
	/**
	 * The sLimitAmt accessors are placed after the others rather than next to their field, but
	 * they behave the same way.
	 */
	public double getSLimitAmt() {
		return sLimitAmt;
	}
	public void setSLimitAmt(double limitAmt) {
		sLimitAmt = limitAmt;
	}
	public String getSArtificialno() {
		return sArtificialno;
	}
	public void setSArtificialno(String artificialno) {
		sArtificialno = artificialno;
	}
}
