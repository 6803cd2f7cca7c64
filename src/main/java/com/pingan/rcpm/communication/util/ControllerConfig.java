/*
 * Reads ControllerRedirect.properties from the classpath into a static Properties object and
 * answers key lookups from it. getProperty reloads the file on every call and then returns the
 * key's value, or null when the key is absent.
 */
package com.pingan.rcpm.communication.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ControllerConfig {
	private static volatile Properties SZPAB_EI_ENV;
	private static ControllerConfig instance;

	private void init() {
		try {
			InputStream inputFile = this.getClass().getResourceAsStream("/ControllerRedirect.properties");
			// Retries with the class loader and a name without the leading slash.
			if (inputFile == null)
				inputFile = this.getClass().getClassLoader().getResourceAsStream("ControllerRedirect.properties");
			Properties props = new Properties();
			props.load(inputFile);
			SZPAB_EI_ENV = props;
		} catch (IOException e) {
			System.out.println("Error: Read SZPAB_EI_ENV.properties file failed!!!");
			e.printStackTrace();
		}
	}

	public static synchronized ControllerConfig getInstance() {
		if (instance == null) {
			instance = new ControllerConfig();
			instance.init();
		}
		return instance;
	}

	public static String getProperty(String key) {
		// Builds a fresh instance and reloads the file on each lookup. getInstance then finds
		// instance already set and does nothing.
		instance = new ControllerConfig();
		instance.init();
		getInstance();
		System.out.println(key + "=" + SZPAB_EI_ENV.getProperty(key));
		return SZPAB_EI_ENV.getProperty(key);
	}
}
