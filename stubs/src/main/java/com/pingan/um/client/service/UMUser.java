/* Stand-in for the user directory SDK's user (com.pingan.um.client.service.UMUser). */
package com.pingan.um.client.service;

import com.pingan.um.client.dto.UMSubject;

public class UMUser {
	private final String userId;
	private final UMSubject subject = new UMSubject();

	public UMUser(String userId) {
		this.userId = userId;
	}

	public String getUserId() { return userId; }
	public UMSubject getUMSubject() { return subject; }
}
