/*
 * Holds one configuration record of nine string settings, each reached only through a plain getter
 * and setter, with no checks or database access of its own; every field starts as an empty string,
 * so a getter returns "" rather than null until a setter stores something else.
 */
package com.velvora.account.entity;

public class ClInfoPConfig {

	private String LineID="";
	private String ClTypeName="";
	private String Deductpartner="";
	private String Deductmode="";
	private String Compdefine="";
	private String Compdes="";
	private String Notcalinte="";
	private String bankInteModle="";//银行利率
	private String OrgID="";

	public String getLineID() {
		return LineID;
	}
	/**
	 * Setters store the argument as given, null included, and leave every other field untouched.
	 */
	public void setLineID(String lineID) {
		LineID = lineID;
	}
	public String getClTypeName() {
		return ClTypeName;
	}
	public void setClTypeName(String clTypeName) {
		ClTypeName = clTypeName;
	}
	public String getDeductpartner() {
		return Deductpartner;
	}
	public void setDeductpartner(String deductpartner) {
		Deductpartner = deductpartner;
	}
	public String getDeductmode() {
		return Deductmode;
	}
	public void setDeductmode(String deductmode) {
		Deductmode = deductmode;
	}
	public String getCompdefine() {
		return Compdefine;
	}
	public void setCompdefine(String compdefine) {
		Compdefine = compdefine;
	}
	public String getCompdes() {
		return Compdes;
	}
	public void setCompdes(String compdes) {
		Compdes = compdes;
	}
	public String getNotcalinte() {
		return Notcalinte;
	}
	public void setNotcalinte(String notcalinte) {
		Notcalinte = notcalinte;
	}
	public String getBankInteModle() {
		return bankInteModle;
	}
	public void setBankInteModle(String bankInteModle) {
		this.bankInteModle = bankInteModle;
	}
	public String getOrgID() {
		return OrgID;
	}
	public void setOrgID(String orgID) {
		OrgID = orgID;
	}
	
	
	
}
