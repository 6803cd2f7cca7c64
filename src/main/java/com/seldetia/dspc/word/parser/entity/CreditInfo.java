/*
 * Holds the summary counts and first-opened months from a credit report: loans, credit cards,
 * quasi-credit cards, personal statements and objection marks. Each value is a String with a plain
 * getter and setter. Nothing is computed or checked, so a missing item stays null.
 */
package com.seldetia.dspc.word.parser.entity;

/**
 * Counts are not converted to numbers, and month values are not parsed. A consumer that needs
 * arithmetic must parse them itself and deal with null or empty values.
 */
public class CreditInfo {
	/*
	* 房贷数量
	* */
	private String houseLoansNum;
	/*
	* 住房商贷数量
	* */
	private String businessHouseLoansNum;
	/*
	* 其它贷款数量
	* */
	private String otherLoansNum;
	/*
	* 首笔贷款发放月份
	* */
	private String firstLoanGotAt;
	/*
	* 贷记卡账户数--信用卡
	* */
	private String accountsNum;
	/*
	* 首张信用卡发卡时间*/
	private String firstCardGotAt;
	/*
	* 准贷记卡账户数
	* */
	private String quasiCardsNum;
	/*
	* 最早开立的准贷记卡账户月份
	* */
	private String firstQuasiCardGotAt;
	/*
	* 本人声明数目
	* */
	private String selfDeclaredNum;
	/*
	* 异议标注个数
	* */
	private String objection;
	/*
	* 已标注个数
	* */
	private String objectionOne;

	/**
	 * houseLoansNum and businessHouseLoansNum are set separately. Nothing here derives one from
	 * the other or checks that they agree.
	 */
	public String getHouseLoansNum() {
		return houseLoansNum;
	}

	public void setHouseLoansNum(String houseLoansNum) {
		this.houseLoansNum = houseLoansNum;
	}

	public String getBusinessHouseLoansNum() {
		return businessHouseLoansNum;
	}

	public void setBusinessHouseLoansNum(String businessHouseLoansNum) {
		this.businessHouseLoansNum = businessHouseLoansNum;
	}

	public String getOtherLoansNum() {
		return otherLoansNum;
	}

	public void setOtherLoansNum(String otherLoansNum) {
		this.otherLoansNum = otherLoansNum;
	}

	public String getFirstLoanGotAt() {
		return firstLoanGotAt;
	}

	public void setFirstLoanGotAt(String firstLoanGotAt) {
		this.firstLoanGotAt = firstLoanGotAt;
	}

	public String getAccountsNum() {
		return accountsNum;
	}

	public void setAccountsNum(String accountsNum) {
		this.accountsNum = accountsNum;
	}

	public String getFirstCardGotAt() {
		return firstCardGotAt;
	}

	public void setFirstCardGotAt(String firstCardGotAt) {
		this.firstCardGotAt = firstCardGotAt;
	}

	public String getQuasiCardsNum() {
		return quasiCardsNum;
	}

	public void setQuasiCardsNum(String quasiCardsNum) {
		this.quasiCardsNum = quasiCardsNum;
	}

	public String getFirstQuasiCardGotAt() {
		return firstQuasiCardGotAt;
	}

	public void setFirstQuasiCardGotAt(String firstQuasiCardGotAt) {
		this.firstQuasiCardGotAt = firstQuasiCardGotAt;
	}

	public String getSelfDeclaredNum() {
		return selfDeclaredNum;
	}

	public void setSelfDeclaredNum(String selfDeclaredNum) {
		this.selfDeclaredNum = selfDeclaredNum;
	}

	public String getObjection() {
		return objection;
	}

	public void setObjection(String objection) {
		this.objection = objection;
	}

	/**
	 * objection and objectionOne are independent fields. Neither accessor reads or updates the
	 * other.
	 */
	public String getObjectionOne() {
		return objectionOne;
	}

	public void setObjectionOne(String objectionOne) {
		this.objectionOne = objectionOne;
	}
}
