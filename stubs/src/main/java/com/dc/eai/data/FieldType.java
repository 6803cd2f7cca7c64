// Stand-in for the ESB SDK's com.dc.eai.data.FieldType: the named data type of a message field.
package com.dc.eai.data;

import java.util.LinkedHashMap;
import java.util.Map;

public final class FieldType implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private static final Map<String, FieldType> TYPES = new LinkedHashMap<String, FieldType>();
	static {
		for (String n : new String[] { "string", "double", "int", "long", "short", "float", "byte" })
			TYPES.put(n, new FieldType(n));
	}

	private final String name;

	private FieldType(String name) {
		this.name = name;
	}

	/** The type named s (case-insensitive); an unknown name is taken as string. */
	public static FieldType getEnum(String s) {
		FieldType t = s == null ? null : TYPES.get(s.trim().toLowerCase());
		return t == null ? TYPES.get("string") : t;
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return name;
	}
}
