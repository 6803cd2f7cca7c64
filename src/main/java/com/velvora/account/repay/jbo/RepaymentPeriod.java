/*
 * Holds the settings of one repayment period: a term count with its unit, plus interest-bearing
 * and base-day settings, read and written through accessors that do no checks.
 */
package com.velvora.account.repay.jbo;

public class RepaymentPeriod {
	private String id; // ID
	private String name; // 还款周期名称
	/**
	 * BasicRepayScheduleEngine reads "D", "M" and "Y" here and throws for any other unit.
	 */
	private String termUnit; // 期限单位
	private int term;
	private String inteBearingType; // 计息方式
	/**
	 * This is a String, compared with "365" by getBaseDays, while RepaymentType keeps its base
	 * days as an int.
	 */
	private String baseDaysType; // 基准天数
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getInteBearingType() {
		return inteBearingType;
	}
	public void setInteBearingType(String inteBearingType) {
		this.inteBearingType = inteBearingType;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTermUnit() {
		return termUnit;
	}
	public void setTermUnit(String termUnit) {
		this.termUnit = termUnit;
	}
	public int getTerm() {
		return term;
	}
	public void setTerm(int term) {
		this.term = term;
	}
	public String getBaseDaysType() {
		return baseDaysType;
	}
	public void setBaseDaysType(String baseDaysType) {
		this.baseDaysType = baseDaysType;
	}
	
}
