/*
 * Holds one process-wide gateway client (KftService) and the Properties it was built from, both in
 * static fields. init loads the properties file once, then builds the client from five KFT_* keys.
 * Later calls reuse what is cached until destory clears both fields. getService returns null until
 * an init call has succeeded.
 */
package com.velvora.app.datax.gci.deductacc;

import com.lycheepay.gateway.client.KftService;
import com.lycheepay.gateway.client.security.KeystoreSignProvider;

import java.io.FileInputStream;
import java.util.Properties;

public class CreateKFTService {
	private static KftService service = null; // KFT接口服务
	private static Properties property = null; // 配置参数

	/**
	 * 初始化KFT接口
	 * 
	 * @param path
	 *            配置文件路径
	 * @throws Exception
	 */
	public static void init(String path) throws Exception {
		// The file is loaded only while the cache is empty, so a different path on a later call is
		// ignored until destory resets it.
		if (property == null) {
			property = new Properties();
			FileInputStream fis = new FileInputStream(path);
			property.load(fis);
			fis.close();
		}
		if (service == null) {
			initKFT(property);
		}
	}

	/**
	 * 初始化KFT接口
	 * 
	 * @param property
	 *            属性配置参数
	 * @throws Exception
	 */
	private static void initKFT(Properties property) throws Exception {
		// Properties.getProperty returns null for a missing key, so trim then throws
		// NullPointerException and service stays null.
		String sCertificateType = property.getProperty("KFT_CertificateType").trim();
		String sCertificatePath = property.getProperty("KFT_CertificatePath").trim();
		String sCertificatePassWord = property.getProperty("KFT_CertificatePassWord").trim();
		String servicesIP = property.getProperty("KFT_ServicesIP").trim();
		String sEncoding = property.getProperty("KFT_Encoding").trim();
		
		// new一个KftService
		KeystoreSignProvider p = new KeystoreSignProvider(
				sCertificateType, // 证书类型
				sCertificatePath, // 证书路径
				sCertificatePassWord.toCharArray(), // 获取证书文件的口令
				null,// 可选参数,不用传递为null
				sCertificatePassWord.toCharArray());// 获取用户私钥的口令
		// The same password string was passed above for both the keystore and the private key.
		service = new KftService(p,
				servicesIP, // 网关地址
				sEncoding, // 字符集编码
				"");

		// 设置连接超时和响应超时的时间(秒)
		service.setConnectionTimeoutSeconds(120);// 连接超时时间
		service.setResponseTimeoutSeconds(300);// 响应超时时间

	}

	public static KftService getService() {
		return service;
	}

	public static Properties getProperty() {
		return property;
	}

	/**
	 * Clears both caches so the next init rereads the file and builds a new client.
	 */
	public static void destory() {
		service = null;
		property = null;
	}
}
