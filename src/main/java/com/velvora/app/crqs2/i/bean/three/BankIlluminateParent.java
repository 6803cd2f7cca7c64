/*
 * Same shape as the statement holder: a content string and a date string, set and read directly.
 */
package com.velvora.app.crqs2.i.bean.three;

public class BankIlluminateParent {
	//内容
	private String Content;
	//日期
	private String GetTime;
	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		Content = content;
	}
	public String getGetTime() {
		return GetTime;
	}
	public void setGetTime(String getTime) {
		GetTime = getTime;
	}
}
