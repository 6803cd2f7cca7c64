/*
 * Keeps settings for the DR_ group, plus a topic, a send URL and an appointed email, as public
 * static String fields with a static get and set pair for each, so one copy is shared by the whole
 * JVM. Nothing here loads values: until some code calls a setter or assigns a field, each getter
 * returns null.
 */
package com.velvora.app.TimerTask;

public class ReadBankConfigurationFile {
	/**
	 * These fields have no initializers, unlike WechatUrl and the JJ_ fields of
	 * ReadConfigurationFile, so unset means null rather than empty; callers that concatenate or
	 * trim these must allow for that.
	 */
	public static String DR_FileName;
	public static String DR_FileUrl;
	public static String DR_Separator;
	public static String DR_Suffix;
	public static String DR_IsWin;
	public static String DR_EnvironUrl;
	public static String DR_StorageTime;
	public static String DR_EnviSuffix;
	public static String DR_TOPIC;
	public static String DR_SENDURL;
	public static String DR_AppointEmail;
	
	/**
	 * Static setters and direct field writes are interchangeable; the last write from any thread
	 * wins, with no synchronization.
	 */
	public static String getDR_AppointEmail() {
		return DR_AppointEmail;
	}

	public static void setDR_AppointEmail(String dR_AppointEmail) {
		DR_AppointEmail = dR_AppointEmail;
	}

	public static String getDR_TOPIC() {
		return DR_TOPIC;
	}

	public static void setDR_TOPIC(String dR_TOPIC) {
		DR_TOPIC = dR_TOPIC;
	}

	public static String getDR_SENDURL() {
		return DR_SENDURL;
	}

	public static void setDR_SENDURL(String dR_SENDURL) {
		DR_SENDURL = dR_SENDURL;
	}

	public static String getDR_FileName() {
		return DR_FileName;
	}
	public static void setDR_FileName(String dR_FileName) {
		DR_FileName = dR_FileName;
	}
	public static String getDR_FileUrl() {
		return DR_FileUrl;
	}
	public static void setDR_FileUrl(String dR_FileUrl) {
		DR_FileUrl = dR_FileUrl;
	}
	public static String getDR_Separator() {
		return DR_Separator;
	}
	public static void setDR_Separator(String dR_Separator) {
		DR_Separator = dR_Separator;
	}
	public static String getDR_Suffix() {
		return DR_Suffix;
	}
	public static void setDR_Suffix(String dR_Suffix) {
		DR_Suffix = dR_Suffix;
	}
	public static String getDR_IsWin() {
		return DR_IsWin;
	}
	public static void setDR_IsWin(String dR_IsWin) {
		DR_IsWin = dR_IsWin;
	}
	public static String getDR_EnvironUrl() {
		return DR_EnvironUrl;
	}
	public static void setDR_EnvironUrl(String dR_EnvironUrl) {
		DR_EnvironUrl = dR_EnvironUrl;
	}
	public static String getDR_StorageTime() {
		return DR_StorageTime;
	}
	public static void setDR_StorageTime(String dR_StorageTime) {
		DR_StorageTime = dR_StorageTime;
	}
	public static String getDR_EnviSuffix() {
		return DR_EnviSuffix;
	}
	public static void setDR_EnviSuffix(String dR_EnviSuffix) {
		DR_EnviSuffix = dR_EnviSuffix;
	}
	
	
	
}
