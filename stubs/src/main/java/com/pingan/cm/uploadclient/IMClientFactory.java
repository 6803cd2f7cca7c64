/* Stand-in for the content server SDK's client factory (com.pingan.cm.uploadclient.IMClientFactory). */
package com.pingan.cm.uploadclient;

public class IMClientFactory {
	private static final IMClientFactory instance = new IMClientFactory();

	public static IMClientFactory getInstance() {
		return instance;
	}

	public IMClient getIMClient() {
		return new IMClient();
	}
}
