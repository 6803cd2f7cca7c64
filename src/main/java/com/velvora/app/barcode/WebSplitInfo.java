/*
 * Carries one column's split configuration plus the value split out for it. orderID is fixed by
 * the constructor and has no setter, and codeMap is the only field with a getter here, so the
 * other values can be written but not read back through this class.
 */
package com.velvora.app.barcode;

/**
 * 条码数据拆分的一列配置（t_conf_datasplit_column 一行）及拆出的值。
 */
public class WebSplitInfo {
	private int orderID;
	private String columnName;
	private String columnGBName;
	private String nextColumnName;
	private String dataType;
	/**
	 * Kept as an int flag, unlike the string-typed settings around it.
	 */
	private int codeChcek;
	private String codeMap;
	private String nulls;
	private String defaultValue;
	private String checkClassName;
	private String columnValue;

	public WebSplitInfo(int orderID) { this.orderID = orderID; }
	public void setColumnName(String columnName) { this.columnName = columnName; }
	public void setColumnGBName(String columnGBName) { this.columnGBName = columnGBName; }
	public void setNextColumnName(String nextColumnName) { this.nextColumnName = nextColumnName; }
	public void setDataType(String dataType) { this.dataType = dataType; }
	public void setCodeChcek(int codeChcek) { this.codeChcek = codeChcek; }
	public String getCodeMap() { return codeMap; }
	public void setCodeMap(String codeMap) { this.codeMap = codeMap; }
	public void setNulls(String nulls) { this.nulls = nulls; }
	public void setDefaultValue(String defaultValue) { this.defaultValue = defaultValue; }
	public void setCheckClassName(String checkClassName) { this.checkClassName = checkClassName; }
	/**
	 * Holds the split result, not configuration.
	 */
	public void setColumnValue(String columnValue) { this.columnValue = columnValue; }
}
