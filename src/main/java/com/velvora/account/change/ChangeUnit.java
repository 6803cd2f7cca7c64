/*
 * Holds one changed column as strings: its name, its type, the old value, the new value and the
 * table to update. The getters and setters are plain and perform no checks.
 */
package com.velvora.account.change;

/**
 * 变更项目
 */
public class ChangeUnit {
	//列名/变更项目
	private String colName;
	//原始值
	private String colOldValue;
	//新值
	private String  colNewValue;
	//类型
	private String colType;
	//变更表名
	private String colUpdateTable;
	
	/**
	 * Arguments come in the order name, type, old value, new value, table. This differs from the
	 * field order, so callers must pass the type second.
	 */
	public ChangeUnit(String colName,String colType,String colOldValue,String colNewValue,String colUpdateTable){
		this.colName=colName;
		this.colOldValue=colOldValue;
		this.colNewValue=colNewValue;
		this.colType=colType;
		this.colUpdateTable=colUpdateTable;
	}
	
	public String getColName() {
		return colName;
	}
	public void setColName(String colName) {
		this.colName = colName;
	}
	public String getColNewValue() {
		return colNewValue;
	}
	public void setColNewValue(String colNewValue) {
		this.colNewValue = colNewValue;
	}
	public String getColOldValue() {
		return colOldValue;
	}
	public void setColOldValue(String colOldValue) {
		this.colOldValue = colOldValue;
	}
	public String getColType() {
		return colType;
	}
	public void setColType(String colType) {
		this.colType = colType;
	}
	public String getColUpdateTable() {
		return colUpdateTable;
	}
	public void setColUpdateTable(String colUpdateTable) {
		this.colUpdateTable = colUpdateTable;
	}
}
