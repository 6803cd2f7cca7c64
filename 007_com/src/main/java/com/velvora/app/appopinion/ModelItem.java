package com.velvora.app.appopinion;

/**
 * One model item of a check list: the item, the object it is checked for, its eight attributes
 * ([label, type, value] each) and the result saved for it.
 */
public class ModelItem {
	private String index;
	private String itemno;
	private String itemname;
	private String itemdescribe;
	private String objectType;
	private String objectNo;
	private String docNo;
	private String checkResult;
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
	public String getDocNo() { return docNo; }
	public void setDocNo(String docNo) { this.docNo = docNo; }
	public String getCheckResult() { return checkResult; }
	public void setCheckResult(String checkResult) { this.checkResult = checkResult; }
	public String[][] getAttributes() { return attributes; }
	public String[] getAttributes(int i) { return attributes[i]; }
	public void setAttributes(String[][] attributes) { this.attributes = attributes; }
}
