/*
 * Holds one accounting subject parsed from a GetU8Code reply row, together with the account-set ID
 * and data source key that U8DataJson copies in from the request rather than from the JSON. Every
 * field starts as an empty string or 0, so a getter returns null only after a setter was given
 * null.
 */
package com.velvora.app.datax.gci.deductacc.u8dudect;

//解析U8GetCode接口json类
public class U8Code {
	private String code = "";//科目编码
	private String codeName = "";//科目名称
	/**
	 * Kept as text; getSubjectBalance asks for balances only of subjects whose grade equals "3".
	 */
	private String igrade = "";//科目级次
	private String cfCode = "";//父级编码
	private String cclass = "";//科目类型
	private String bproperty = "";//科目性质
	/**
	 * Filled with Integer.valueOf on the JSON "iyear" string, so a non-numeric value throws
	 * NumberFormatException before the object is added to any list.
	 */
	private int iYear = 0;//年份
	private String accID = "";//账套ID
	private String u8DataBase = "";//数据源标识
	
	
	
	
	public void setAccID(String accID) {
		this.accID = accID;
	}
	public String getAccID() {
		return accID;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getCode() {
		return code;
	}
	public void setCodeName(String codeName) {
		this.codeName = codeName;
	}
	public String getCodeName() {
		return codeName;
	}
	public void setIgrade(String igrade) {
		this.igrade = igrade;
	}
	public String getIgrade() {
		return igrade;
	}
	public void setCfCode(String cfCode) {
		this.cfCode = cfCode;
	}
	public String getCfCode() {
		return cfCode;
	}
	public void setCclass(String cclass) {
		this.cclass = cclass;
	}
	public String getCclass() {
		return cclass;
	}
	public void setBproperty(String bproperty) {
		this.bproperty = bproperty;
	}
	public String getBproperty() {
		return bproperty;
	}
	public void setiYear(int iYear) {
		this.iYear = iYear;
	}
	public int getiYear() {
		return iYear;
	}
	public void setU8DataBase(String u8DataBase) {
		this.u8DataBase = u8DataBase;
	}
	public String getU8DataBase() {
		return u8DataBase;
	}
	
	
	
	
	
	
	
	
}
