/*
 * Holds the inquiry-history figures of one credit report: approval queries and organizations in
 * the last month, and management, qualification and VIP queries over two years. Every value is a
 * plain String with getters and setters. Nothing is parsed, converted or validated, so counts keep
 * whatever text the report held.
 */
package com.seldetia.dspc.word.parser.entity;

/**
 * Fields start as null, and a getter returns null for any item the parser never set. Callers must
 * handle that before treating a value as a number.
 */
public class CheckedRecord {

/*
* 过去一个月内集中的贷款审批
* */
	private String lastMonthLoanCheckOrgs;
/*
* 过去一个月内集中的信用卡审批
* */
	private String lastMonthCardCheckOrgs;
/*
* 过去1个月，本人查询贷款审批情况的次数*/
	private String lastMonthLoanCheck;
/*
* 过去1个月，本人查询信用卡审批的次数*/
	private String lastMonthCardCheck;
/*
* 过去1个月，本人查询的总次数*/
	private String lastMonthCheckBySelf;
/*
* 过去2年，贷后管理查询的次数
* */
	private String last2YearsAfterLoaned;
/*
* 过去2年,资质审查查询的次数
* */
	private String last2YearsQualificationCheck;
/*
* 过去两年,VIP客户查询的次数
* */
	private String last2YearsVIPNameCheck;

	public String getLastMonthLoanCheckOrgs() {
		return lastMonthLoanCheckOrgs;
	}

	public void setLastMonthLoanCheckOrgs(String lastMonthLoanCheckOrgs) {
		this.lastMonthLoanCheckOrgs = lastMonthLoanCheckOrgs;
	}

	public String getLastMonthCardCheckOrgs() {
		return lastMonthCardCheckOrgs;
	}

	public void setLastMonthCardCheckOrgs(String lastMonthCardCheckOrgs) {
		this.lastMonthCardCheckOrgs = lastMonthCardCheckOrgs;
	}

	public String getLastMonthLoanCheck() {
		return lastMonthLoanCheck;
	}

	public void setLastMonthLoanCheck(String lastMonthLoanCheck) {
		this.lastMonthLoanCheck = lastMonthLoanCheck;
	}

	public String getLastMonthCardCheck() {
		return lastMonthCardCheck;
	}

	public void setLastMonthCardCheck(String lastMonthCardCheck) {
		this.lastMonthCardCheck = lastMonthCardCheck;
	}

	public String getLastMonthCheckBySelf() {
		return lastMonthCheckBySelf;
	}

	public void setLastMonthCheckBySelf(String lastMonthCheckBySelf) {
		this.lastMonthCheckBySelf = lastMonthCheckBySelf;
	}

	public String getLast2YearsAfterLoaned() {
		return last2YearsAfterLoaned;
	}

	public void setLast2YearsAfterLoaned(String last2YearsAfterLoaned) {
		this.last2YearsAfterLoaned = last2YearsAfterLoaned;
	}

	public String getLast2YearsQualificationCheck() {
		return last2YearsQualificationCheck;
	}

	public void setLast2YearsQualificationCheck(String last2YearsQualificationCheck) {
		this.last2YearsQualificationCheck = last2YearsQualificationCheck;
	}

	public String getLast2YearsVIPNameCheck() {
		return last2YearsVIPNameCheck;
	}

	public void setLast2YearsVIPNameCheck(String last2YearsVIPNameCheck) {
		this.last2YearsVIPNameCheck = last2YearsVIPNameCheck;
	}
}
