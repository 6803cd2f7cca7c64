/*
 * Loads SZPAB_EI_ENV.properties from the classpath into a static Properties object and serves
 * single keys from it, printing each key and value to standard output.
 */
package com.velvora.impl.szpab.ei;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class EnvTools {
	private static Properties SZPAB_EI_ENV;

	private static EnvTools instance;
	
	private void init() {
		InputStream in = null;
		try {
			in = getClass().getResourceAsStream("/SZPAB_EI_ENV.properties");
			if(in==null) {
				in = getClass().getClassLoader().getResourceAsStream("SZPAB_EI_ENV.properties");
			}
			Properties props = new Properties();
			props.load(in);
			SZPAB_EI_ENV = props;
		} catch (IOException e) {
			System.out.println("Error: Read SZPAB_EI_ENV.properties file failed!!!");
			e.printStackTrace();
		} finally {
			if(in!= null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public synchronized static EnvTools getInstance() {
		if(instance==null) {
			instance = new EnvTools();
			instance.init();
		}
		return instance;
	}
	
	public synchronized static String getProperty(String key) {
		// Rebuilds the instance and reloads the file on every call, so edits to the file show up
		// on the next lookup; getInstance then finds instance set and only returns it.
		instance = new EnvTools();
		instance.init();
		getInstance();
		// 口令类配置不输出明文
		System.out.println(key+"="+(key != null && key.endsWith("CREDENTIALS") ? "******" : SZPAB_EI_ENV.getProperty(key)));
		return SZPAB_EI_ENV.getProperty(key);
	}
	
}
