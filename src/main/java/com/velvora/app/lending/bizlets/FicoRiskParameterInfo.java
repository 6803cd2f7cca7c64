/*
 * Plain holder for risk-model parameters: monthly payment totals for mortgage, car and credit
 * loans, purchase status, an overdue flag, and several balance amounts.
 */
package com.velvora.app.lending.bizlets;

/**
 * FICO风险模型参数信息   "MorLoanPMT":"按揭房月供合计" "MorLoanType":"借款人名下购房情况"
 * "CarLoanPMT":"车贷月供合计" "RiskFlag":"是否有过逾期"
 */
public class FicoRiskParameterInfo {
    private double MorLoanPMT;
    private String MorLoanType;
    private double CarLoanPMT;
    /**
     * The overdue indicator is a free string, with no allowed values enforced here.
     */
    private String RiskFlag;
    /**
     * This field and the three below it have no descriptive comments. Each is a plain double read
     * and written through its own accessor pair.
     */
    private double FICreLoan;
    public double getFICreLoan() {
		return FICreLoan;
	}

	public void setFICreLoan(double fICreLoan) {
		FICreLoan = fICreLoan;
	}

	public double getCreLoanPMT() {
		return CreLoanPMT;
	}

	public void setCreLoanPMT(double creLoanPMT) {
		CreLoanPMT = creLoanPMT;
	}

	public double getCreLoanBalance() {
		return CreLoanBalance;
	}

	public void setCreLoanBalance(double creLoanBalance) {
		CreLoanBalance = creLoanBalance;
	}

	public double getAdjustableBalance() {
		return AdjustableBalance;
	}

	public void setAdjustableBalance(double adjustableBalance) {
		AdjustableBalance = adjustableBalance;
	}

	/**
	 * All amount fields are primitive doubles that read as 0.0 until set.
	 */
	private double CreLoanPMT;
    private double CreLoanBalance;
    
    private double AdjustableBalance;

	public double getMorLoanPMT() {
		return MorLoanPMT;
	}

	public void setMorLoanPMT(double morLoanPMT) {
		MorLoanPMT = morLoanPMT;
	}

	public String getMorLoanType() {
		return MorLoanType;
	}

	public void setMorLoanType(String morLoanType) {
		MorLoanType = morLoanType;
	}

	public double getCarLoanPMT() {
		return CarLoanPMT;
	}

	public void setCarLoanPMT(double carLoanPMT) {
		CarLoanPMT = carLoanPMT;
	}

	public String getRiskFlag() {
		return RiskFlag;
	}

	public void setRiskFlag(String riskFlag) {
		RiskFlag = riskFlag;
	}

}
