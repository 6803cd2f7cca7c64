/* Stand-in for the web platform's configuration (com.velvora.awe.Configure): keys are the ARE properties of etc/are.xml. */
package com.velvora.awe;

import com.velvora.are.ARE;

public class Configure {
	private static final Configure instance = new Configure();

	public static Configure getInstance() {
		return instance;
	}

	public String getConfigure(String key) {
		return ARE.getProperty(key);
	}
}
