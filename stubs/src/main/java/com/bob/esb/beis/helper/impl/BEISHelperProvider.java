/* Stand-in for the BEIS SDK's helper provider (com.bob.esb.beis.helper.impl.BEISHelperProvider): the security
 * helper keeps each system's key; this plain stand-in signs nothing with it. */
package com.bob.esb.beis.helper.impl;

import java.util.concurrent.ConcurrentHashMap;

public class BEISHelperProvider {
	private static final SecurityHelper SECURITY = new SecurityHelper();

	public static SecurityHelper getBEISSecurityHelper() {
		return SECURITY;
	}

	public static class SecurityHelper {
		private final ConcurrentHashMap<String, byte[]> keys = new ConcurrentHashMap<String, byte[]>();

		public void setSystemKey(String systemId, byte[] key) {
			keys.put(systemId, key);
		}

		public byte[] getSystemKey(String systemId) {
			return keys.get(systemId);
		}
	}
}
