/* Stand-in for the platform's configuration registry (com.velvora.config.ASConfigure): keys are the ARE properties of etc/are.xml. */
package com.velvora.config;

import com.velvora.are.ARE;

public class ASConfigure {
	private static final ASConfigure instance = new ASConfigure();

	public static ASConfigure getASConfigure() {
		return instance;
	}

	public String getConfigure(String key) {
		return ARE.getProperty(key);
	}
}
