/*
 * Holds one check-list item and its value on one business object as a plain bean, with no logic of
 * its own. Every field is private and reached only through its accessors, except docNo, which has
 * a setter but no getter here.
 */
package com.velvora.app.appopinion;

/**
 * 检查清单模型项（CODE_LIBRARY CheckListModel 的一项）及其在某业务对象上的取值。
 * attributes 每行：[0]、[1] 取自配置，[2] 为取值。
 */
public class ModelItem {
	private String index;
	private String itemno;
	private String itemname;
	private String itemdescribe;
	private String objectType;
	/**
	 * objectType and objectNo together name the business object this item's value belongs to.
	 */
	private String objectNo;
	private String checkResult;
	private String docNo;
	/**
	 * getAttributes(int) hands back row i as is, so a null array or an index outside it throws.
	 */
	private String[][] attributes;

	public String getIndex() { return index; }
	public void setIndex(String index) { this.index = index; }
	public String getItemno() { return itemno; }
	public void setItemno(String itemno) { this.itemno = itemno; }
	public String getItemname() { return itemname; }
	public void setItemname(String itemname) { this.itemname = itemname; }
	public String getItemdescribe() { return itemdescribe; }
	public void setItemdescribe(String itemdescribe) { this.itemdescribe = itemdescribe; }
	public String getObjectType() { return objectType; }
	public void setObjectType(String objectType) { this.objectType = objectType; }
	public String getObjectNo() { return objectNo; }
	public void setObjectNo(String objectNo) { this.objectNo = objectNo; }
	public String getCheckResult() { return checkResult; }
	public void setCheckResult(String checkResult) { this.checkResult = checkResult; }
	public void setDocNo(String docNo) { this.docNo = docNo; }
	public String[][] getAttributes() { return attributes; }
	public void setAttributes(String[][] attributes) { this.attributes = attributes; }

	/** the i-th attribute [label, type, value] (007 CheckInfo). */
	public String[] getAttributes(int i) { return attributes[i]; }
}
