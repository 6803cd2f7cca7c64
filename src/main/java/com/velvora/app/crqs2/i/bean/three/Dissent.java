/*
 * Holds one dissent entry's text and the time it was obtained; Announce keeps a list of these.
 */
package com.velvora.app.crqs2.i.bean.three;

public class Dissent {
	//异议内容
	private String Content;
	//异议获取时间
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
