/*
 * Holds one record of customer, account, deposit and rate values as a mutable bean. Callers fill
 * it through the setters and read it back through the matching getters. There is no logic,
 * validation or required order between calls. Each String field starts as an empty string and each
 * double field at 0.0, so a getter never returns null unless a caller has passed null to the
 * setter. Instances share no static state, and every value lives in its own object.
 */
package com.velvora.impl.szpab.interfaces.instance;

/**
 * Has only the implicit no-argument constructor, so a new instance carries every default below
 * until a setter replaces it.
 */
public class AgilityDepositBean {

	/**
	 * Every String field starts as an empty string rather than null, so reading a value that was
	 * never set gives a zero-length string, and checks for missing data must test for empty as
	 * well as null.
	 */
	private String sCustomerID = "";

    private String sCustomerName = "";
 
    private String sGlobaltype = "";
    
    private String sGlobalId = "";
    
    private String sClientNo = "";
    
    private String sOrgID = "";
    
    private String sDealDate = "";
    
    private String sRemark = "";
    
    private String sMobile = "";
    
    private String sRightID = "";
    
    private String sDate2 = "";    
    
    private String sAcctOpenDate = "";
    
    private String sCcy = "";
    
    /**
     * The double fields start at 0.0, so a getter returns the same value whether the field was
     * never set or was set to zero.
     */
    private double sActualBal = 0.0;
    
    private String sDrawType = "";
    
    private String sBusinessKind = "";
    
    private String sDepostitSerialNo = "";    
	
    private String sUserID = "";
    
    private String sMaturityDate = "";
    
    private double sAmt = 0.0;
    
    private double sLimitAmt = 0.0;
    
    private String sDeductAcctNo = "";
	
    private String sRateMode = "";
	
    private String sRateFloatType = "";
	
    private double sIntRate = 0.0;
   
    private double sBaseRate = 0.0;
   
    private String sLoanTerm = "";
   
    private double sExecuteRate = 0.0;
    
    private String sPurpose = "";
  
    private String sOtherPurpose = "";
    
    private String sBusinessChannel = "";
    
    private String sContractSerialno = "";
    
    private String sArtificialno = "";
	

	/**
	 * Under JavaBeans introspection rules this getter and setter pair exposes a property named
	 * SCustomerID with its capital kept, because the two letters after get are both upper case;
	 * every accessor pair in the class follows the same pattern.
	 */
	public String getSCustomerID() {
		return sCustomerID;
	}

	/**
	 * Stores the argument exactly as given, including null, with no trimming or checks; the other
	 * setters behave the same way.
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

	public String getSMobile() {
		return sMobile;
	}

	public void setSMobile(String mobile) {
		sMobile = mobile;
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

	/**
	 * Its JavaBeans property name is SDepostitSerialNo, spelled exactly as in the field, so
	 * name-based lookups must use that spelling.
	 */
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
	 * Like the other amounts this is held as a double, so a caller starting from a decimal string
	 * must parse it first, and a decimal fraction such as 0.1 is kept as the nearest binary value.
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

	/**
	 * As with every setter here, a second call simply overwrites the earlier value, so the bean
	 * keeps only the latest assignment.
	 */
	public void setSArtificialno(String artificialno) {
		sArtificialno = artificialno;
	}
}
