/*
 * Holds a WeChat URL, JJ_ download, save and FTP connection settings, and DR_ file settings as
 * public static fields shared JVM-wide, each with a static getter and setter. Values arrive only
 * through those setters or by direct assignment to the public fields; nothing here reads a file.
 */
package com.velvora.app.TimerTask;

public class ReadConfigurationFile {

	/**
	 * WechatUrl and the JJ_ fields start as empty strings and the port starts as 0, so an unset
	 * value reads as empty or 0 rather than null.
	 */
	public static String WechatUrl = "";
	
	public static String JJ_DOWN_PATH = "";
	public static String JJ_SAVE_PATH = "";
	public static String JJ_FTP_IP = "";
	public static String JJ_FTP_USER = "";
	public static String JJ_FTP_PASSWORD = "";
	/**
	 * Stays 0 until setJJ_FTP_PORT or an assignment runs, so 0 marks an unset port.
	 */
	public static int JJ_FTP_PORT = 0;
	
	/**
	 * The DR_ fields have no initializer and read null until set. They are separate from the
	 * same-named fields of ReadBankConfigurationFile, so setting one class's value leaves the
	 * other's unchanged.
	 */
	public static String DR_FileName;
	public static String DR_FileUrl;
	public static String DR_Separator;
	public static String DR_Suffix;
	public static String DR_IsWin;
	public static String DR_EnvironUrl;
	public static String DR_StorageTime;
	public static String DR_EnviSuffix;
	/**
	 * DR_Information exists only in this class, not in ReadBankConfigurationFile.
	 */
	public static String DR_Information;

	/**
	 * Every member is static, so an instance carries no state of its own and creating one changes
	 * nothing.
	 */
	public ReadConfigurationFile() {
	}

	public static String getDR_Information() {
		return DR_Information;
	}

	public static void setDR_Information(String dR_Information) {
		DR_Information = dR_Information;
	}

	public static String getWechatUrl() {
		return WechatUrl;
	}

	public static void setWechatUrl(String wechatUrl) {
		WechatUrl = wechatUrl;
	}

	public static String getJJ_DOWN_PATH() {
		return JJ_DOWN_PATH;
	}

	public static void setJJ_DOWN_PATH(String jJ_DOWN_PATH) {
		JJ_DOWN_PATH = jJ_DOWN_PATH;
	}

	public static String getJJ_SAVE_PATH() {
		return JJ_SAVE_PATH;
	}

	public static void setJJ_SAVE_PATH(String jJ_SAVE_PATH) {
		JJ_SAVE_PATH = jJ_SAVE_PATH;
	}

	public static String getJJ_FTP_IP() {
		return JJ_FTP_IP;
	}

	public static void setJJ_FTP_IP(String jJ_FTP_IP) {
		JJ_FTP_IP = jJ_FTP_IP;
	}

	public static String getJJ_FTP_USER() {
		return JJ_FTP_USER;
	}

	public static void setJJ_FTP_USER(String jJ_FTP_USER) {
		JJ_FTP_USER = jJ_FTP_USER;
	}

	public static String getJJ_FTP_PASSWORD() {
		return JJ_FTP_PASSWORD;
	}

	public static void setJJ_FTP_PASSWORD(String jJ_FTP_PASSWORD) {
		JJ_FTP_PASSWORD = jJ_FTP_PASSWORD;
	}

	public static int getJJ_FTP_PORT() {
		return JJ_FTP_PORT;
	}

	public static void setJJ_FTP_PORT(int jJ_FTP_PORT) {
		JJ_FTP_PORT = jJ_FTP_PORT;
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
