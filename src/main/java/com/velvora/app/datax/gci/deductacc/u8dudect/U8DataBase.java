/*
 * Mutable holder with no validation; a JSON mapper can fill it through the default constructor and
 * setters, and unset fields read as null.
 */
package com.velvora.app.datax.gci.deductacc.u8dudect;

//解析GetU8DataBase接口json类：账套ID、账套名称、数据源标识
public class U8DataBase {
	private String accID;
	private String accName;
	private String dataBase;

	public String getAccID() {
		return accID;
	}

	public void setAccID(String accID) {
		this.accID = accID;
	}

	public String getAccName() {
		return accName;
	}

	public void setAccName(String accName) {
		this.accName = accName;
	}

	public String getDataBase() {
		return dataBase;
	}

	public void setDataBase(String dataBase) {
		this.dataBase = dataBase;
	}

}
