/*
 * Plain mutable holder for one active-credit record, with seven private fields that are each read
 * and written through a getter and setter without checks or conversion. Both dates are kept as
 * strings, so their format is whatever the caller supplies.
 */
package com.velvora.app.lending.bizlets;

public class FicoActiveCreditInfo {
	private String SolutionNo;
	private String Employeetype;
	private String CreCustomerType;
	/**
	 * The two amounts are primitive doubles, so an unset value reads as 0.0 and cannot be told
	 * apart from a real zero.
	 */
	private double PersonalIncomeMonthly;
	private double CreAMT;
	private String Startdate;
	private String Enddate;
	
	public String getSolutionNo() {
		return SolutionNo;
	}
	public void setSolutionNo(String solutionNo) {
		SolutionNo = solutionNo;
	}
	public String getEmployeetype() {
		return Employeetype;
	}
	public void setEmployeetype(String employeetype) {
		Employeetype = employeetype;
	}
	public String getCreCustomerType() {
		return CreCustomerType;
	}
	public void setCreCustomerType(String creCustomerType) {
		CreCustomerType = creCustomerType;
	}
	public double getPersonalIncomeMonthly() {
		return PersonalIncomeMonthly;
	}
	public void setPersonalIncomeMonthly(double personalIncomeMonthly) {
		PersonalIncomeMonthly = personalIncomeMonthly;
	}
	public double getCreAMT() {
		return CreAMT;
	}
	public void setCreAMT(double creAMT) {
		CreAMT = creAMT;
	}
	public String getStartdate() {
		return Startdate;
	}
	public void setStartdate(String startdate) {
		Startdate = startdate;
	}
	public String getEnddate() {
		return Enddate;
	}
	public void setEnddate(String enddate) {
		Enddate = enddate;
	}
}
