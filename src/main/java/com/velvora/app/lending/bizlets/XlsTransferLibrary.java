/*
 * Carries one Excel transfer rule as a mutable bean. XlsTransferLibraryList creates one instance
 * per xls_transfer_library row and fills it through the setters, and each getter returns its field
 * as stored.
 */
package com.velvora.app.lending.bizlets;

public class XlsTransferLibrary {
	/**
	 * The String fields start as empty strings, but the setters take whatever they are given. A
	 * NULL column read with getString therefore replaces the default with null.
	 */
	private String sSerialNo = "";// --转换规则代码
	private String sDoNo = "";// --业务对象代码
	private String sXlsCol = "";// --excel表格列
	/**
	 * Filled with ResultSet.getInt, so a NULL XlsRow arrives as 0 and cannot be told apart from
	 * the default.
	 */
	private int iXlsRow = 0;// --excel表格行
	private String sDefaultVal = "";// --默认值
	private String sColName = "";// --表格字段
	private String sConverter = "";// --转换器
	private String sConverArg = "";// --转换参数
	private String sFilter = "";// --过滤规则

	/**
	 * Package-private, so only classes in this package, such as XlsTransferLibraryList, can create
	 * instances.
	 */
	XlsTransferLibrary() {
	}

	public void setSerialNo(String sSerialNo) {
		this.sSerialNo = sSerialNo;
	}
	
	public void setDoNo(String sDoNo) {
		this.sDoNo = sDoNo;
	}	
	
	public void setXlsCol(String sXlsCol){
		this.sXlsCol = sXlsCol;
	}

	public void setXlsRow(int iXlsRow){
		this.iXlsRow = iXlsRow;
	}	
	
	public void setDefaultVal(String sDefaultVal){
		this.sDefaultVal = sDefaultVal;
	}
	
	public void setColName(String sColName){
		this.sColName = sColName;
	}
	
	public void setConverter(String sConverter){
		this.sConverter = sConverter;
	}
	
	public void setConverArg(String sConverArg){
		this.sConverArg = sConverArg;
	}
	
	public void setFilter(String sFilter){
		this.sFilter = sFilter;
	}	
	
	public String getSerialNo(){
		return sSerialNo;
	}
	
	public String getDoNo(){
		return sDoNo;
	}	
	
	public String getXlsCol() {
		return sXlsCol;
	}
	
	public int getXlsRow() {
		return iXlsRow;
	}

	public String getDefaultVal() {
		return sDefaultVal;
	}
	
	public String getColName() {
		return sColName;
	}

	public String getConverter() {
		return sConverter;
	}
	
	public String getConverArg() {
		return sConverArg;
	}
	
	public String getFilter() {
		return sFilter;
	}
}
