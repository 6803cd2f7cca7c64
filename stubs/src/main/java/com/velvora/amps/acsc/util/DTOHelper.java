/* Stand-in for the platform's DTO helper (com.velvora.amps.acsc.util.DTOHelper). */
package com.velvora.amps.acsc.util;

import java.util.ArrayList;
import java.util.List;

public class DTOHelper {
	/** The request's order-by entries, then the rule's entries not already named. */
	public static String[] mergeOrderBy(String[] requested, String[] rule) {
		List<String> out = new ArrayList<String>();
		if (requested != null) for (String s : requested) if (s != null && !s.isEmpty() && !out.contains(s)) out.add(s);
		if (rule != null) for (String s : rule) if (s != null && !s.isEmpty() && !out.contains(s)) out.add(s);
		return out.toArray(new String[out.size()]);
	}
}
