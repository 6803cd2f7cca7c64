/*
 * Holds one person's details tied to a Profile: name, ID type and number, a workplace field and a
 * phone. All five are Strings with plain accessors and no checks.
 */
package com.seldetia.dspc.word.parser.entity;

/**
 * 信贷报告解析实体: ConnubialInfo
 */
public class ConnubialInfo {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	private String idType;

	public String getIdType() {
		return idType;
	}

	public void setIdType(String idType) {
		this.idType = idType;
	}

	private String idNum;

	public String getIdNum() {
		return idNum;
	}

	public void setIdNum(String idNum) {
		this.idNum = idNum;
	}

	/**
	 * Spelled compony here and in getCompony and setCompony, so any name-based property mapping
	 * must use that exact spelling.
	 */
	private String compony;

	public String getCompony() {
		return compony;
	}

	public void setCompony(String compony) {
		this.compony = compony;
	}

	private String tel;

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}
}
