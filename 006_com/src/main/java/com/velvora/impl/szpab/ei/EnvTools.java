/*
 * Loads SZPAB_EI_ENV.properties from the classpath into a static Properties and serves lookups by
 * key.
 */
package com.velvora.impl.szpab.ei;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 对本系统的环境参数进行解析的工具类
 */
public class EnvTools {

	private static EnvTools instance 			= null;
	private static Properties SZPAB_EI_ENV 	= null;

	private void init() {
		try {

			InputStream is = this.getClass().getResourceAsStream("/SZPAB_EI_ENV.properties");

			// An absolute resource path is tried first through the class, then the class loader is
			// tried with a path relative to the classpath root.
			if (is == null)
				is = this.getClass().getClassLoader().getResourceAsStream("SZPAB_EI_ENV.properties");

			Properties props = new Properties();
			props.load(is);
			SZPAB_EI_ENV = props;

		} catch (IOException e) {
			System.out.println("Error: Read SZPAB_EI_ENV.properties file failed!!!");
			e.printStackTrace();
		}
	}

	public synchronized static EnvTools getInstance() {
		if (instance == null) {
			instance = new EnvTools();
			instance.init();
		}
		return instance;
	}

	public static String getProperty(String key) {

		// 每次读取都重新加载配置文件
		instance = new EnvTools();
		instance.init();
		
		
		// instance was just set above, so this call does not load the file a second time.
		EnvTools.getInstance();
		System.out.println(key+"="+EnvTools.SZPAB_EI_ENV.getProperty(key));
		
		return EnvTools.SZPAB_EI_ENV.getProperty(key);
	}

}
