/*
 * Plain mutable holder for one applicant's amount-calculation inputs: ten private fields, each
 * with one getter and setter and no validation. Income, payment, fee and original loan amount are
 * primitive doubles that read 0.0 until set, while the text fields stay null.
 */
package com.velvora.app.lending.bizlets;

public class FicoAmtCalcInfoInfo {
	private String IncomeSource;
	private double MonthIncome;
	private String LoanIssAgency; //贷款发放机构
	private double OriginalPayment;
	private double Insurancefee;
	private String Gwylevel; //重要岗位
	private double OriginalLoanAMT; //贷款首次发放时总金额
	private String EducationEx;
	private String EduDegree;
	/**
	 * Graduatetime is a string, so its format depends on whoever fills it.
	 */
	private String Graduatetime;
	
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
	public String getLoanIssAgency() {
		return LoanIssAgency;
	}
	public void setLoanIssAgency(String loanIssAgency) {
		LoanIssAgency = loanIssAgency;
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
	public double getOriginalLoanAMT() {
		return OriginalLoanAMT;
	}
	public void setOriginalLoanAMT(double originalLoanAMT) {
		OriginalLoanAMT = originalLoanAMT;
	}
	public String getGwylevel() {
		return Gwylevel;
	}
	public void setGwylevel(String gwylevel) {
		Gwylevel = gwylevel;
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
	public String getGraduatetime() {
		return Graduatetime;
	}
	public void setGraduatetime(String graduatetime) {
		Graduatetime = graduatetime;
	}

}
