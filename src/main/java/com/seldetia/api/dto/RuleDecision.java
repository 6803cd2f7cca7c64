/*
 * Carries one rule's decision as eleven String properties, each read and set through its own
 * getter and setter with no checks, conversion or defaults, so any field never set stays null.
 */
package com.seldetia.api.dto;

/**
 * 决策引擎报文对象: RuleDecision
 */
public class RuleDecision {

	/**
	 * The index is held as text, so comparing two values as Strings orders "10" before "9".
	 */
	private String ruleDecisionIndex;

	public String getRuleDecisionIndex() {
		return ruleDecisionIndex;
	}

	public void setRuleDecisionIndex(String ruleDecisionIndex) {
		this.ruleDecisionIndex = ruleDecisionIndex;
	}

	private String ruleCode;

	public String getRuleCode() {
		return ruleCode;
	}

	public void setRuleCode(String ruleCode) {
		this.ruleCode = ruleCode;
	}

	private String ruleType;

	public String getRuleType() {
		return ruleType;
	}

	public void setRuleType(String ruleType) {
		this.ruleType = ruleType;
	}

	private String ruleName;

	public String getRuleName() {
		return ruleName;
	}

	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}

	/**
	 * Result, reason code and trigger reason are separate free-text fields, and nothing here keeps
	 * them consistent with each other.
	 */
	private String ruleDecisionResult;

	public String getRuleDecisionResult() {
		return ruleDecisionResult;
	}

	public void setRuleDecisionResult(String ruleDecisionResult) {
		this.ruleDecisionResult = ruleDecisionResult;
	}

	private String reasonCode;

	public String getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(String reasonCode) {
		this.reasonCode = reasonCode;
	}

	private String ruleTriggerReason;

	public String getRuleTriggerReason() {
		return ruleTriggerReason;
	}

	public void setRuleTriggerReason(String ruleTriggerReason) {
		this.ruleTriggerReason = ruleTriggerReason;
	}

	private String rulesetName;

	public String getRulesetName() {
		return rulesetName;
	}

	public void setRulesetName(String rulesetName) {
		this.rulesetName = rulesetName;
	}

	/**
	 * Ruleset name and code are stored independently, so a caller may set one without the other.
	 */
	private String rulesetCode;

	public String getRulesetCode() {
		return rulesetCode;
	}

	public void setRulesetCode(String rulesetCode) {
		this.rulesetCode = rulesetCode;
	}

	private String ruleSeverityLevel;

	public String getRuleSeverityLevel() {
		return ruleSeverityLevel;
	}

	public void setRuleSeverityLevel(String ruleSeverityLevel) {
		this.ruleSeverityLevel = ruleSeverityLevel;
	}

	/**
	 * The accessor names keep the capital ID, so code that finds this property by method name must
	 * use getObjectListID and setObjectListID.
	 */
	private String objectListID;

	public String getObjectListID() {
		return objectListID;
	}

	public void setObjectListID(String objectListID) {
		this.objectListID = objectListID;
	}
}
