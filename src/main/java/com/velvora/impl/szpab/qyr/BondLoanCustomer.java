/*
 * Holds one customer's three inputs together with the parameters configured for that customer
 * type: customer type, monthly income and requested business sum. The parameters are rate, loan
 * term, sum bounds, ratios, DTI, an income adjustment coefficient and two method names. The
 * four-argument constructor copies the inputs and converts each configured string value once with
 * DataConvert. Everything after that is plain getters and setters.
 */
package com.velvora.impl.szpab.qyr;

import com.velvora.are.util.DataConvert;

import java.util.Map;

public class BondLoanCustomer {
	private String CustomerType ;
	private double BusinessRate ;
	private int LoanTerm ;
	private double MinBusinessSum ;
	private double MaxBusinessSum ;
    /**
     * Kept as the raw configured string, not converted to a boolean.
     */
    private String LoanTermEnable; 
	private double AheadRatio ;
	private double DTI;
	private double AnalySpar ;
	/**
	 * The same "MethodName" key is what GetBondLoanBusinessSum uses to choose the calculation
	 * method by reflection, though it reads it straight from its config map and not from this
	 * field.
	 */
	private String MethodName ;
	private String MonthIncomeMethod ;
	
	/**
	 * MonthIncome and BusinessSum are the only values the caller supplies; all the fields above
	 * come from the config map.
	 */
	private double MonthIncome; 
	/**
	 * GetBondLoanBusinessSum returns this value, as a string, from the customer object that the
	 * calculation method hands back.
	 */
	private double BusinessSum;
	
	// init
	public BondLoanCustomer() {
		
	}
	/**
	 * The map must not be null, since get is called on it for every key. The keys are exact,
	 * case-sensitive names.
	 */
	public BondLoanCustomer(String _CustomerType,double _MonthIncome, double _BusinessSum,Map<String, String> sGoldTwoConfigCustomer ) {
		
		this.CustomerType = _CustomerType; 
		this.MonthIncome = _MonthIncome;
		this.BusinessSum = _BusinessSum;
		
		// The config map holds strings, so each numeric parameter is parsed here once and later
		// code can read typed fields.
		BusinessRate = DataConvert.toDouble(sGoldTwoConfigCustomer.get("BusinessRate"));// 业务利率
		LoanTerm = DataConvert.toInt(sGoldTwoConfigCustomer.get("LoanTerm"));// 业务期限
		MinBusinessSum = DataConvert.toDouble(sGoldTwoConfigCustomer.get("MinBusinessSum"));   // 业务申请金额下限
		MaxBusinessSum = DataConvert.toDouble(sGoldTwoConfigCustomer.get("MaxBusinessSum"));   // 业务申请金额上限
		LoanTermEnable = DataConvert.toString(sGoldTwoConfigCustomer.get("LoanTermEnable")); // 是否请书的期限
		AheadRatio = DataConvert.toDouble(sGoldTwoConfigCustomer.get("AheadRatio"));// 预批实际比例
		DTI = DataConvert.toDouble(sGoldTwoConfigCustomer.get("DTI"));
		AnalySpar = DataConvert.toDouble(sGoldTwoConfigCustomer.get("AnalySpar"));  // 自主经营收入的调整系数
		MethodName = DataConvert.toString(sGoldTwoConfigCustomer.get("MethodName"));    // 计算方法名
		MonthIncomeMethod = DataConvert.toString(sGoldTwoConfigCustomer.get("MonthIncomeMethod"));

	}
	
	public String getCustomerType() {
		return CustomerType;
	}
	public void setCustomerType(String customerType) {
		CustomerType = customerType;
	}
	public double getBusinessRate() {
		return BusinessRate;
	}
	public void setBusinessRate(double businessRate) {
		BusinessRate = businessRate;
	}
	public int getLoanTerm() {
		return LoanTerm;
	}
	public void setLoanTerm(int loanTerm) {
		LoanTerm = loanTerm;
	}
	public double getMinBusinessSum() {
		return MinBusinessSum;
	}
	public void setMinBusinessSum(double minBusinessSum) {
		MinBusinessSum = minBusinessSum;
	}
	public double getMaxBusinessSum() {
		return MaxBusinessSum;
	}
	public void setMaxBusinessSum(double maxBusinessSum) {
		MaxBusinessSum = maxBusinessSum;
	}
	public String getLoanTermEnable() {
		return LoanTermEnable;
	}
	public void setLoanTermEnable(String loanTermEnable) {
		LoanTermEnable = loanTermEnable;
	}
	public double getAheadRatio() {
		return AheadRatio;
	}
	public void setAheadRatio(double aheadRatio) {
		AheadRatio = aheadRatio;
	}
	public double getDTI() {
		return DTI;
	}
	public void setDTI(double dTI) {
		DTI = dTI;
	}
	public double getAnalySpar() {
		return AnalySpar;
	}
	public void setAnalySpar(double analySpar) {
		AnalySpar = analySpar;
	}
	public String getMethodName() {
		return MethodName;
	}
	public void setMethodName(String methodName) {
		MethodName = methodName;
	}
	public String getMonthIncomeMethod() {
		return MonthIncomeMethod;
	}
	public void setMonthIncomeMethod(String monthIncomeMethod) {
		MonthIncomeMethod = monthIncomeMethod;
	}
	public double getMonthIncome() {
		return MonthIncome;
	}
	public void setMonthIncome(double monthIncome) {
		MonthIncome = monthIncome;
	}
	public double getBusinessSum() {
		return BusinessSum;
	}
	public void setBusinessSum(double businessSum) {
		BusinessSum = businessSum;
	}
	
	/**
	 * Only the three caller inputs are printed; none of the configured parameters appear.
	 */
	@Override
	public String toString() {
		return "CustomerType:"+this.CustomerType+",MonthIncome:"+this.MonthIncome+",BusinessSum:"+this.BusinessSum;
	}
	
	
	
}
