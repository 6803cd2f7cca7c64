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

	// 009 callers: the configuration of a request (one configuration here), the image folder and
	// the attachment root, ARE properties ImagePath and FileSavePath
	public static Configure getInstance(javax.servlet.http.HttpServletRequest request) {
		return instance;
	}

	public String getImagePath() {
		return ARE.getProperty("ImagePath", "/images");
	}

	public String getFileSavePath() {
		return ARE.getProperty("FileSavePath", "target/files");
	}
}
