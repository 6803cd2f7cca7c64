/* Stand-in for the platform's security options (com.velvora.awe.security.SecurityOptionManager): read from the ARE
 * properties AllowFailedTimes (0 = never lock) and RoleChangeSign (true = log role changes). */
package com.velvora.awe.security;

import com.velvora.are.ARE;
import com.velvora.are.sql.Transaction;

public class SecurityOptionManager {
	public static int getAllowFailedTimes(Transaction Sqlca) {
		return Integer.parseInt(ARE.getProperty("AllowFailedTimes", "0"));
	}

	public static boolean isRoleChangeSign(Transaction Sqlca) {
		return "true".equalsIgnoreCase(ARE.getProperty("RoleChangeSign", "false"));
	}
}
