/*
 * Holds one statement: its text and the time it was obtained, both as unparsed strings.
 */
package com.velvora.app.crqs2.i.bean.three;

public class AnnounceParent {
	private String Content;//声明内容
	private String GetTime;//声明获取时间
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
