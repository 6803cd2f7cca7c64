/* Stand-in for the platform's per-request operation context (com.velvora.are.lang.OperationContext): the current user, per thread. */
package com.velvora.are.lang;

import com.velvora.are.AREException;

public class OperationContext {
	private static final ThreadLocal<OperationContext> CURRENT = new ThreadLocal<OperationContext>();

	private String userId;
	private String orgId;

	public static OperationContext currentContext() throws AREException {
		OperationContext c = CURRENT.get();
		if (c == null) throw new AREException("no operation context on this thread");
		return c;
	}

	public static ThreadLocal<OperationContext> getContext() {
		return CURRENT;
	}

	/** Binds the user of the current request or call to this thread. */
	public static OperationContext begin(String userId, String orgId) {
		OperationContext c = new OperationContext();
		c.userId = userId;
		c.orgId = orgId;
		CURRENT.set(c);
		return c;
	}

	public static void end() {
		CURRENT.remove();
	}

	public String getUserId() {
		return userId;
	}

	public String getOrgId() {
		return orgId;
	}

	public java.util.Locale getUserLocale() {
		return java.util.Locale.getDefault();
	}
}
