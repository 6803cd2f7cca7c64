package com.velvora.app.account.acc;

import java.util.HashMap;
import java.util.Map;

/**
 * 对象转为Map
 */
public class OMap {

	String sKey1 = "CONTENT_DATA";
	String sKey2 = "USER_TYPE";

	String usertype;
	String contentdata;
	

	// 信息
	Map<String,String> mInfo = new HashMap<String,String>();
	
	/**
	 * @return the usertype
	 */
	public String getUsertype() {
		// Getters read from mInfo rather than the field, so they reflect a map installed later by
		// setMInfo.
		usertype = mInfo.get(sKey2);
		return usertype;
	}

	/**
	 * @param usertype the usertype to set
	 */
	public void setUsertype(String usertype) {
		mInfo.put(sKey2, usertype);
		this.usertype = usertype;
	}

	/**
	 * @return the contentdata
	 */
	public String getContentdata() {
		contentdata = mInfo.get(sKey1);
		return contentdata;
	}

	/**
	 * @param contentdata the contentdata to set
	 */
	public void setContentdata(String contentdata) {
		mInfo.put(sKey1, contentdata);
		this.contentdata = contentdata;
	}

	/**
	 * @return the mInfo
	 */
	public Map<String, String> getMInfo() {
		return mInfo;
	}

	/**
	 * @param info the mInfo to set
	 */
	public void setMInfo(Map<String, String> info) {
		// Replaces the whole map. Later getters read CONTENT_DATA and USER_TYPE from it, and a
		// null map makes them throw NullPointerException.
		mInfo = info;
	}
	

}
