/* Stand-in for the SMS gateway SDK's data account (com.shcm.send.DataApi): keeps the data address and account. */
package com.shcm.send;

public class DataApi {
	private static String url;
	private static String account;
	private static String authkey;

	public static void initialzeAccount(String url, String account, String authkey) {
		DataApi.url = url;
		DataApi.account = account;
		DataApi.authkey = authkey;
	}
}
