/* Stand-in for the user directory SDK's entry point (com.pingan.um.client.service.UMServiceManager). */
package com.pingan.um.client.service;

import com.pingan.um.client.exception.UMException;

public class UMServiceManager {
	private final ServiceConfig config;

	private UMServiceManager(ServiceConfig config) {
		this.config = config;
	}

	public static UMServiceManager getInstance(ServiceConfig config) throws UMException {
		if (config == null || config.searchUrl == null || config.searchUrl.length() == 0) throw new UMException("umcss2.search.http.url is not set");
		return new UMServiceManager(config);
	}

	public UMUserService getUMUserService() {
		return new UMUserService(config);
	}
}
