/*
 * Loads the Config_Info resource bundle for Locale.CHINA and copies twelve fixed settings into a
 * HashMap under the bundle's own key names. Each value goes through readPPInfo, which trims it and
 * prints it to standard output, masking password-like entries. RemoteIntfc reads this map by the
 * same key names.
 */
package com.velvora.app.account.acc;

import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;

public class ReadInfo {
	/**
	 * 读取配置文件的信息
	 * 
	 * @return
	 */
	public HashMap<String, String> readFileInfo() {

		// 返回信息
		HashMap<String, String> mRe = new HashMap<String, String>();

		// 读取配置文件
		//获取ResourceBundle对象
		ResourceBundle rb = ResourceBundle.getBundle("Config_Info",Locale.CHINA);
		//根据键获取值
		String  sKeyStorePassword = readPPInfo(rb,"KeyStorePassword");
		mRe.put("KeyStorePassword", sKeyStorePassword);
		String  sKeyStoreFileName = readPPInfo(rb,"KeyStoreFileName");
		mRe.put("KeyStoreFileName", sKeyStoreFileName);
		String  sBis_StringCode = readPPInfo(rb,"Bis_StringCode");
		mRe.put("Bis_StringCode", sBis_StringCode);
		String  sDataSourceName = readPPInfo(rb,"DataSourceName");
		mRe.put("DataSourceName", sDataSourceName);
		String sEjbAcc_JndiName = readPPInfo(rb,"EjbAcc_JndiName");
		mRe.put("EjbAcc_JndiName", sEjbAcc_JndiName);
		String sEjbAcc_Url = readPPInfo(rb,"EjbAcc_Url");
		mRe.put("EjbAcc_Url", sEjbAcc_Url);
		String sCyberArk_AccEJB_UserID = readPPInfo(rb,"CyberArk_AccEJB_UserID");
		mRe.put("CyberArk_AccEJB_UserID", sCyberArk_AccEJB_UserID);
		String sCyberArk_AccEJB_Pwd = readPPInfo(rb,"CyberArk_AccEJB_Pwd");
		mRe.put("CyberArk_AccEJB_Pwd", sCyberArk_AccEJB_Pwd);
		String  sCyberArk_IsUse = readPPInfo(rb,"CyberArk_IsUse");
		mRe.put("CyberArk_IsUse", sCyberArk_IsUse);
		String  sCyberArk_CredFilePath = readPPInfo(rb,"CyberArk_CredFilePath");
		mRe.put("CyberArk_CredFilePath", sCyberArk_CredFilePath);
		String  sCyberArk_Safe = readPPInfo(rb,"CyberArk_Safe");
		mRe.put("CyberArk_Safe", sCyberArk_Safe);
		String sCyberArk_Folder = readPPInfo(rb,"CyberArk_Folder");
		mRe.put("CyberArk_Folder", sCyberArk_Folder);
		return mRe;
	}

	
	/**
	 * 读取信息
	 * @return
	 */
	public String readPPInfo(ResourceBundle rb, String sKey) {
		String sTe = "";
			// getString throws MissingResourceException for an absent key, so one missing setting
			// aborts readFileInfo; surrounding whitespace is stripped, e.g. " 8080 " becomes
			// "8080".
			sTe = rb.getString(sKey).trim();
		if (sTe == null) {
			sTe = "";
		}
		// 密码类配置不输出明文
		boolean bSecret = sKey.endsWith("Password") || sKey.endsWith("Pwd");
		// Keys ending in Password or Pwd print six asterisks, e.g. KeyStorePassword is masked
		// while KeyStoreFileName prints its value; any secret whose key lacks one of these
		// suffixes is printed as plain text.
		System.out.println(sKey + ":" + (bSecret ? "******" : sTe));
		return sTe;
	}
	
}
