/* Stand-in for the platform's per-call shared context (com.velvora.amps.acsc.holder.GlobalShareContextHolder): the calling user, per thread. */
package com.velvora.amps.acsc.holder;

public class GlobalShareContextHolder {
	private static final ThreadLocal<String> USER = new ThreadLocal<String>();

	public static String getUserId() {
		return USER.get();
	}

	public static void setUserId(String userId) {
		USER.set(userId);
	}
}
