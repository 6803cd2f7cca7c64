/*
 * Holds one query-record entry from a Word credit report: when it was checked, who checked it and
 * why. These are three nullable Strings behind plain accessors.
 */
package com.seldetia.dspc.word.parser.entity;

/**
 * 信贷报告解析实体: CheckDetail
 */
public class CheckDetail {

	private String checkedAt;

	public String getCheckedAt() {
		return checkedAt;
	}

	public void setCheckedAt(String checkedAt) {
		this.checkedAt = checkedAt;
	}

	private String operator;

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	private String reason;

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
