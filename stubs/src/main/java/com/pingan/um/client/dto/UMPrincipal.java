/* Stand-in for the user directory SDK's principal (com.pingan.um.client.dto.UMPrincipal): one typed name of a user. */
package com.pingan.um.client.dto;

public class UMPrincipal {
	private final String type;
	private final String name;

	public UMPrincipal(String type, String name) {
		this.type = type;
		this.name = name;
	}

	public String getType() { return type; }
	public String getName() { return name; }
}
