/*
 * Plain holder for the inputs of a simple amount calculation: product, term, education, income
 * source, monthly income, payments, insurance fee, fund and level strings, original loan amount,
 * and a list of property entries.
 */
package com.velvora.app.lending.bizlets;

import java.util.LinkedList;

public class FicoSimpleAmtCalcInfo {

    /**
     * Each accessor stores or returns its field unchanged, with no validation.
     */
    private String PrimaryProduct;
    private int Loanterm;
    /**
     * The graduation time is a raw string, so no date format is checked.
     */
    private String Graduatetime;
    private String EducationEx;
    private String EduDegree;
    private String IncomeSource;
    /**
     * The income, payment, fee and loan-amount fields are primitive doubles and read as 0.0 until
     * set.
     */
    private double MonthIncome;
    private double OriginalPayment;
    private double Insurancefee;
    /**
     * The fund and level values are kept as strings, so any code or text passes through.
     */
    private String Accumulationfund;
    private String Gwylevel;
    private double OriginalLoanAMT;
    /**
     * The property list starts empty rather than null, so entries can be appended straight away.
     */
    private LinkedList<FicoSimpleAmtCalcPtyInfo> FicoSimpleAmtCalcPtyInfo= new LinkedList<FicoSimpleAmtCalcPtyInfo>();
    public String getPrimaryProduct() {
		return PrimaryProduct;
	}
	public void setPrimaryProduct(String primaryProduct) {
		PrimaryProduct = primaryProduct;
	}
	public int getLoanterm() {
		return Loanterm;
	}
	public void setLoanterm(int loanterm) {
		Loanterm = loanterm;
	}
	public String getGraduatetime() {
		return Graduatetime;
	}
	public void setGraduatetime(String graduatetime) {
		Graduatetime = graduatetime;
	}
	public String getEducationEx() {
		return EducationEx;
	}
	public void setEducationEx(String educationEx) {
		EducationEx = educationEx;
	}
	public String getEduDegree() {
		return EduDegree;
	}
	public void setEduDegree(String eduDegree) {
		EduDegree = eduDegree;
	}
	public String getIncomeSource() {
		return IncomeSource;
	}
	public void setIncomeSource(String incomeSource) {
		IncomeSource = incomeSource;
	}
	public double getMonthIncome() {
		return MonthIncome;
	}
	public void setMonthIncome(double monthIncome) {
		MonthIncome = monthIncome;
	}
	public double getOriginalPayment() {
		return OriginalPayment;
	}
	public void setOriginalPayment(double originalPayment) {
		OriginalPayment = originalPayment;
	}
	public double getInsurancefee() {
		return Insurancefee;
	}
	public void setInsurancefee(double insurancefee) {
		Insurancefee = insurancefee;
	}
	public String getAccumulationfund() {
		return Accumulationfund;
	}
	public void setAccumulationfund(String accumulationfund) {
		Accumulationfund = accumulationfund;
	}
	public String getGwylevel() {
		return Gwylevel;
	}
	public void setGwylevel(String gwylevel) {
		Gwylevel = gwylevel;
	}
	public double getOriginalLoanAMT() {
		return OriginalLoanAMT;
	}
	public void setOriginalLoanAMT(double originalLoanAMT) {
		OriginalLoanAMT = originalLoanAMT;
	}
	/**
	 * Returns the stored list itself, so callers that add entries change this object.
	 */
	public LinkedList<FicoSimpleAmtCalcPtyInfo> getFicoSimpleAmtCalcPtyInfo() {
		return FicoSimpleAmtCalcPtyInfo;
	}
	/**
	 * Replaces the whole list reference, and a null argument is stored as given.
	 */
	public void setFicoSimpleAmtCalcPtyInfo(
			LinkedList<FicoSimpleAmtCalcPtyInfo> ficoSimpleAmtCalcPtyInfo) {
		FicoSimpleAmtCalcPtyInfo = ficoSimpleAmtCalcPtyInfo;
	}

}
