/*
 * Stand-in for the YS payment SDK's settings (com.yspay.consts.YspayConfig): merchant number, business code and the
 * gateway address, read from etc/yspay.properties under the working directory (keys merchantNo, businessCode, url).
 */
package com.yspay.consts;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class YspayConfig {
	public static String merchantNo;
	public static String businessCode;
	public static String url;

	static {
		Properties p = new Properties();
		File f = new File(System.getProperty("user.dir"), "etc/yspay.properties");
		if (f.exists()) {
			try (InputStream in = new FileInputStream(f)) {
				p.load(in);
			} catch (Exception e) {
				throw new IllegalStateException("cannot read " + f, e);
			}
		}
		merchantNo = p.getProperty("merchantNo");
		businessCode = p.getProperty("businessCode");
		url = p.getProperty("url");
	}
}
