/*
 * Holds one court enforcement case from a Word credit report. It stores the court, cause, register
 * and close dates, closing type and state, plus both the object and money ordered and the object
 * and money already enforced. All ten properties are Strings with plain accessors, so no date or
 * amount is parsed and any of them may be null.
 */
package com.seldetia.dspc.word.parser.entity;

/**
 * 信贷报告解析实体: ForceExecutionInfo
 */
public class ForceExecutionInfo {

	private String court;

	public String getCourt() {
		return court;
	}

	public void setCourt(String court) {
		this.court = court;
	}

	private String caseReason;

	public String getCaseReason() {
		return caseReason;
	}

	public void setCaseReason(String caseReason) {
		this.caseReason = caseReason;
	}

	private String registerDate;

	public String getRegisterDate() {
		return registerDate;
	}

	public void setRegisterDate(String registerDate) {
		this.registerDate = registerDate;
	}

	private String closedType;

	public String getClosedType() {
		return closedType;
	}

	public void setClosedType(String closedType) {
		this.closedType = closedType;
	}

	private String caseState;

	public String getCaseState() {
		return caseState;
	}

	public void setCaseState(String caseState) {
		this.caseState = caseState;
	}

	private String closedDate;

	public String getClosedDate() {
		return closedDate;
	}

	public void setClosedDate(String closedDate) {
		this.closedDate = closedDate;
	}

	private String enforceObject;

	public String getEnforceObject() {
		return enforceObject;
	}

	public void setEnforceObject(String enforceObject) {
		this.enforceObject = enforceObject;
	}

	/**
	 * Icrforceexecution types its field of the same name as BigDecimal; new BigDecimal(String)
	 * throws NumberFormatException on text such as "12,345.00", because the comma is not a valid
	 * digit.
	 */
	private String enforceObjectMoney;

	public String getEnforceObjectMoney() {
		return enforceObjectMoney;
	}

	public void setEnforceObjectMoney(String enforceObjectMoney) {
		this.enforceObjectMoney = enforceObjectMoney;
	}

	private String alreadyEnforceObject;

	public String getAlreadyEnforceObject() {
		return alreadyEnforceObject;
	}

	public void setAlreadyEnforceObject(String alreadyEnforceObject) {
		this.alreadyEnforceObject = alreadyEnforceObject;
	}

	/**
	 * Pairs with alreadyEnforceObject in the same way that enforceObjectMoney pairs with
	 * enforceObject; nothing here keeps the already-enforced amount at or below the ordered one.
	 */
	private String alreadyEnforceObjectMoney;

	public String getAlreadyEnforceObjectMoney() {
		return alreadyEnforceObjectMoney;
	}

	public void setAlreadyEnforceObjectMoney(String alreadyEnforceObjectMoney) {
		this.alreadyEnforceObjectMoney = alreadyEnforceObjectMoney;
	}
}
