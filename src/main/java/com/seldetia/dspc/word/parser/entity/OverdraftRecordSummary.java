/*
 * Groups overdraft entries with a start and an end value taken from a Word credit report. startAt
 * and endAt are plain Strings, and the records list keeps entries in the order they are added.
 */
package com.seldetia.dspc.word.parser.entity;

import java.util.LinkedList;

/**
 * 信贷报告解析实体: OverdraftRecordSummary
 */
public class OverdraftRecordSummary {

	private String startAt;

	public String getStartAt() {
		return startAt;
	}

	public void setStartAt(String startAt) {
		this.startAt = startAt;
	}

	private String endAt;

	public String getEndAt() {
		return endAt;
	}

	public void setEndAt(String endAt) {
		this.endAt = endAt;
	}

	/**
	 * Starts as an empty LinkedList, so getRecords returns null only after setRecords(null). The
	 * getter returns this live list, so adding to it changes the summary.
	 */
	private LinkedList<OverdraftRecord> records = new LinkedList<OverdraftRecord>();

	public LinkedList<OverdraftRecord> getRecords() {
		return records;
	}

	public void setRecords(LinkedList<OverdraftRecord> records) {
		this.records = records;
	}
}
