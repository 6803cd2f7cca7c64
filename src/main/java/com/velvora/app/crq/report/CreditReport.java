/*
 * Collects parsed fields by name and the rows of each table; the LinkedHashMap keeps fields in
 * first-insertion order, and setField replaces an existing value.
 */
package com.velvora.app.crq.report;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 标准格式的信用报告：报告类型(ICR/ECR)、按项目名记的字段、各表格的行。
 */
public class CreditReport {
	private String type;
	private Map<String, String> fields = new LinkedHashMap<String, String>();
	private List<List<String[]>> tables = new ArrayList<List<String[]>>();

	public CreditReport(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public String getField(String name) {
		return fields.get(name);
	}

	public void setField(String name, String value) {
		fields.put(name, value);
	}

	public void addTable(List<String[]> rows) {
		tables.add(rows);
	}

	/**
	 * Returns the live list, so caller changes show up in this report.
	 */
	public List<List<String[]>> getTables() {
		return tables;
	}

	public String getReportNo() {
		return getField("报告编号");
	}
}
