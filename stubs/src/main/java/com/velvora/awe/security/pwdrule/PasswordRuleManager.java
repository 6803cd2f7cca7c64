/* Stand-in for the platform's password rules (com.velvora.awe.security.pwdrule.PasswordRuleManager): a password is
 * accepted when it has at least PasswordMinLength characters (ARE property, 6 if unset) and differs from the user id. */
package com.velvora.awe.security.pwdrule;

import com.velvora.are.ARE;
import com.velvora.awe.security.LogonUser;
import com.velvora.awe.security.SecurityAuditConstants;

public class PasswordRuleManager {
	private int errorCode = 0;

	public boolean isAccept(LogonUser user, String password) {
		int min = Integer.parseInt(ARE.getProperty("PasswordMinLength", "6"));
		errorCode = password == null || password.length() < min || password.equals(user.getUserId()) ? 20 : 0;
		return errorCode == 0;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return SecurityAuditConstants.getMessageByCode(errorCode);
	}
}
