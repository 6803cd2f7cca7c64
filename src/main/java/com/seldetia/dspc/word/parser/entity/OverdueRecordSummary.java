/*
 * Groups overdue entries under startAt and endAt from a Word credit report. It has the same shape
 * as OverdraftRecordSummary but is typed against List rather than LinkedList.
 */
package com.seldetia.dspc.word.parser.entity;

import java.util.LinkedList;
import java.util.List;

/**
 * 信贷报告解析实体: OverdueRecordSummary
 */
public class OverdueRecordSummary {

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
	 * Begins empty rather than null. Because it is typed as List, setRecords accepts any List
	 * implementation, and the getter hands back the stored list itself.
	 */
	private List<OverdueRecord> records = new LinkedList<OverdueRecord>();

	public List<OverdueRecord> getRecords() {
		return records;
	}

	public void setRecords(List<OverdueRecord> records) {
		this.records = records;
	}
}
