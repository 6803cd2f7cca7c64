package com.velvora.p2p.interfac;

import java.io.FileInputStream;
import java.util.Properties;

/**
 * SMS settings: the properties file named by the MessagePath setting (key sms.url: the SMS gateway address).
 */
public class SMSMessageFoctory {
	private static Properties constants = new Properties();

	public static synchronized void initSMSConstant(String path) throws Exception {
		Properties p = new Properties();
		FileInputStream in = new FileInputStream(path);
		try {
			p.load(in);
		} finally {
			in.close();
		}
		constants = p;
	}

	public static String getConstant(String key) {
		return constants.getProperty(key);
	}
}
