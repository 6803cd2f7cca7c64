package com.velvora.biz.finance;

/**
 * One row of a financial statement as Report reads it: the row's definition, its four column values, their
 * definitions and display texts, and the standard value.
 */
public class ReportRow {
	public String RowNo;
	public String RowName;
	public String RowSubject;
	public String DisplayOrder;
	public String RowDimType;
	public String RowAttribute;
	public String StandardValue;
	public String[] ColValue = new String[4];
	public String[] ColDef = new String[4];
	public String[] ColDisplay = new String[4];
}
