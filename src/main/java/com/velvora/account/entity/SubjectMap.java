/*
 * One branch of a rule that maps a LAS subject number to a financial subject. The attribute key
 * and value make the test, FinSubjectno is the result, and IfSubNode "1" sends evaluation into the
 * nested SubEntity instead of ending there. All string fields default to empty rather than null.
 */
package com.velvora.account.entity;

public class SubjectMap {
	private String LasSubjectno="";
	private String sortid = "";
	private String AttributeKey = "";
	private String AttributeValue = "";
	private String bool = "";
	private String FinSubjectno = "";
	private String IfSubNode = "";
	public String getLasSubjectno() {
		return LasSubjectno;
	}
	public void setLasSubjectno(String lasSubjectno) {
		LasSubjectno = lasSubjectno;
	}
	public String getSortid() {
		return sortid;
	}
	public void setSortid(String sortid) {
		this.sortid = sortid;
	}
	public String getAttributeKey() {
		return AttributeKey;
	}
	public void setAttributeKey(String attributeKey) {
		AttributeKey = attributeKey;
	}
	public String getAttributeValue() {
		return AttributeValue;
	}
	public void setAttributeValue(String attributeValue) {
		AttributeValue = attributeValue;
	}
	public String getBool() {
		return bool;
	}
	public void setBool(String bool) {
		this.bool = bool;
	}
	public String getFinSubjectno() {
		return FinSubjectno;
	}
	public void setFinSubjectno(String finSubjectno) {
		FinSubjectno = finSubjectno;
	}
	public String getIfSubNode() {
		return IfSubNode;
	}
	public void setIfSubNode(String ifSubNode) {
		IfSubNode = ifSubNode;
	}
	/**
	 * Public and also reachable through its accessors. SubjectMapBinaryTree follows it only when
	 * IfSubNode is "1" and ignores it otherwise.
	 */
	public SubjectMapEntity SubEntity = null;
	
	public SubjectMapEntity getSubEntity() {
		return SubEntity;
	}
	public void setSubEntity(SubjectMapEntity subEntity) {
		SubEntity = subEntity;
	}
	
	
}
