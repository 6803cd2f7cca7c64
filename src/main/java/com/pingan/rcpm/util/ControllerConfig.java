/*
 * Loads ControllerRedirect.properties from the classpath into a static Properties table and hands
 * out single values by key. getProperty reloads the file on every call before reading, then prints
 * the key and its value to standard output.
 */
package com.pingan.rcpm.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ControllerConfig {

	private static Properties properties;
	private static ControllerConfig instance = null;

	/**
	 * The resource is looked up from the class root first and then through the class loader. The
	 * static table is replaced only after a successful load, so a failed read keeps the earlier
	 * table.
	 */
	private void init() {
		try {
			InputStream fp = getClass().getResourceAsStream("/ControllerRedirect.properties");
			if(fp==null){
				fp = getClass().getClassLoader().getResourceAsStream("ControllerRedirect.properties");
			}
			Properties loaded = new Properties();
			try {
				loaded.load(fp);
			} finally {
				fp.close();
			}
			properties = loaded;
		} catch (IOException e) {
			System.out.println("Error: Read ControllerRedirect.properties file failed!!!");
			e.printStackTrace();
		}
	}

	public synchronized static ControllerConfig getInstance() {
		if (instance == null) {
			instance = new ControllerConfig();
			instance.init();
		} 
		return instance;
	}

	/**
	 * Each call swaps in a fresh instance and rereads the file, so the getInstance call that
	 * follows finds an instance and loads nothing more.
	 */
	public static String getProperty(String key) {
		instance = new ControllerConfig();
		instance.init();
		
		getInstance();
		System.out.println(key + "=" + properties.getProperty(key));
		return properties.getProperty(key);
	}

}
