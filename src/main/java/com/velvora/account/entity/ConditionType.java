package com.velvora.account.entity;

/**
 * The outcome of a subject-map node for one posting: the SQL-like condition to test
 * ("1=1"/"1=2" or an expression), and, when special, the subject number already decided.
 */
public class ConditionType {
	private String condition = "";
	private boolean specail = false;
	private String result = "";

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public boolean isSpecail() {
		return specail;
	}

	public void setSpecail(boolean specail) {
		this.specail = specail;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
