/*
 * Mutable holder with no validation; a JSON mapper can fill it through the default constructor and
 * setters, and unset fields read as null.
 */
package com.velvora.app.datax.gci.deductacc.u8dudect;

//解析GetU8User接口json类：账套ID、用户ID、用户名
public class U8UserInfo {
	private String accID;
	private String userID;
	private String userName;

	public String getAccID() {
		return accID;
	}

	public void setAccID(String accID) {
		this.accID = accID;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
