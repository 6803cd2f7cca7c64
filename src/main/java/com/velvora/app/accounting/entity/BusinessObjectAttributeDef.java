/*
 * Holds one attribute's definition, which BusinessObject reads to route and convert values,
 * generate keys and link related records.
 */
package com.velvora.app.accounting.entity;

import java.io.Serializable;

public class BusinessObjectAttributeDef implements Serializable{
	private static final long serialVersionUID = -6575149910580559017L;
	private String attributename;
	private String displayname;
	/**
	 * BusinessObject matches this against "String", "Integer", "Double", "Rate" and "Money".
	 */
	private String datatype;
	/**
	 * "Seq" on a single-column key makes BusinessObject.createBusinessobject draw a serial number.
	 */
	private String generatetype;
	private String colname;
	private String defaultvalue;
	private String relativeobjecttype;
	
	public String getDisplayname() {
		return displayname;
	}
	
	public String getGeneratetype() {
		return generatetype;
	}
	
	public void setGeneratetype(String generatetype) {
		this.generatetype = generatetype;
	}
	
	public void  setDisplayname(String displayname) {
		this.displayname = displayname;
	}

	public String getAttributename() {
		return attributename;
	}

	public void setAttributename(String attributename) {
		this.attributename = attributename;
	}

	public String getDatatype() {
		return datatype;
	}

	public void setDatatype(String datatype) {
		this.datatype = datatype;
	}	
	
	public String getRelativeobjecttype() {
		return relativeobjecttype;
	}

	public void setRelativeobjecttype(String relativeobjecttype) {
		// Null is ignored, so a relative type once set cannot be cleared to null. An empty string
		// can still be set, and setRelativeColumns treats it as no relation.
		if(relativeobjecttype==null) return;
		this.relativeobjecttype = relativeobjecttype;
	}

	public String getColname() {
		return colname;
	}

	public void setColname(String colname) {
		this.colname = colname;
	}

	public String getDefaultvalue() {
		return defaultvalue;
	}

	public void setDefaultvalue(String defaultvalue) {
		this.defaultvalue = defaultvalue;
	}
}
