/* Stand-in for the platform's signing-in user (com.velvora.awe.security.LogonUser): the id, name and password a
 * logon page was given. */
package com.velvora.awe.security;

public class LogonUser {
	private final String userId;
	private final String userName;
	private final String userPassword;

	public LogonUser(String userId, String userName, String userPassword) {
		this.userId = userId;
		this.userName = userName;
		this.userPassword = userPassword;
	}

	public String getUserId() { return userId; }
	public String getUserName() { return userName; }
	public String getUserPassword() { return userPassword; }
}
