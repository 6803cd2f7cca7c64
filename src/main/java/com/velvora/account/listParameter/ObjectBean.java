package com.velvora.account.listParameter;

/**
 * Carries the inputs for a single calculation. Its analysis coefficient and rate float are filled
 * by ListCountExcuteUnit.init when they hold their blank values.
 */
public class ObjectBean {

	private String ObjectNo = null;
	private String ObjectType = null;
	/**
	 * Requested sum, which also acts as an upper cap on the computed highest sum.
	 */
	private double BusinessSum = 0.0;
	/**
	 * Loan term in months, used for the base rate lookup and payment schedule. The reverse
	 * calculation returns 0 when this is zero or less.
	 */
	private int BudgetReturnTerm = 0;
	/**
	 * 分析系数
	 */
	private double ActAnalysPar = 0.0;
	/**
	 * 浮动利率
	 */
	private double ActRateFloat = 0.0;
	/**
	 * 核算单笔最高放款金额
	 */
	private double ActCheckBusinessSum = 0.0;
	
	/* 计算最高核定金额时所需要的其他参数。 */
	private String OtherParams;
	
	/**
	 * @return objectNo
	 */
	public String getObjectNo() {
		return ObjectNo;
	}
	/**
	 * @param objectNo 要设置的 objectNo
	 */
	public void setObjectNo(String objectNo) {
		ObjectNo = objectNo;
	}
	/**
	 * @return objectType
	 */
	public String getObjectType() {
		return ObjectType;
	}
	/**
	 * @param objectType 要设置的 objectType
	 */
	public void setObjectType(String objectType) {
		ObjectType = objectType;
	}
	/**
	 * @return businessSum
	 */
	public double getBusinessSum() {
		return BusinessSum;
	}
	/**
	 * @param businessSum 要设置的 businessSum
	 */
	public void setBusinessSum(double businessSum) {
		BusinessSum = businessSum;
	}
	/**
	 * @return budgetReturnTerm
	 */
	public int getBudgetReturnTerm() {
		return BudgetReturnTerm;
	}
	/**
	 * @param budgetReturnTerm 要设置的 budgetReturnTerm
	 */
	public void setBudgetReturnTerm(int budgetReturnTerm) {
		BudgetReturnTerm = budgetReturnTerm;
	}
	/**
	 * @return actAnalysPar
	 */
	public double getActAnalysPar() {
		return ActAnalysPar;
	}
	/**
	 * @param actAnalysPar 要设置的 actAnalysPar
	 */
	public void setActAnalysPar(double actAnalysPar) {
		ActAnalysPar = actAnalysPar;
	}
	/**
	 * @return actRateFloat
	 */
	public double getActRateFloat() {
		return ActRateFloat;
	}
	/**
	 * @param actRateFloat 要设置的 actRateFloat
	 */
	public void setActRateFloat(double actRateFloat) {
		ActRateFloat = actRateFloat;
	}
	/**
	 * @return actCheckBusinessSum
	 */
	public double getActCheckBusinessSum() {
		return ActCheckBusinessSum;
	}
	/**
	 * @param actCheckBusinessSum 要设置的 actCheckBusinessSum
	 */
	public void setActCheckBusinessSum(double actCheckBusinessSum) {
		ActCheckBusinessSum = actCheckBusinessSum;
	}
	/**
	 * @return otherParams
	 */
	public String getOtherParams() {
		return OtherParams;
	}
	/**
	 * @param otherParams 要设置的 otherParams
	 */
	public void setOtherParams(String otherParams) {
		OtherParams = otherParams;
	}
}
