/* Stand-in for the user directory SDK's subject (com.pingan.um.client.dto.UMSubject): the principals of a user. */
package com.pingan.um.client.dto;

import java.util.ArrayList;
import java.util.List;

public class UMSubject {
	private final List<UMPrincipal> principals = new ArrayList<UMPrincipal>();

	public void addPrincipal(UMPrincipal p) {
		principals.add(p);
	}

	public List<UMPrincipal> getUMPrincipalsByType(String type) {
		List<UMPrincipal> l = new ArrayList<UMPrincipal>();
		for (UMPrincipal p : principals) if (p.getType().equals(type)) l.add(p);
		return l;
	}
}
