/* Stand-in for the platform's command-line reader (com.velvora.are.util.CommandLineArgument): arguments "-name=value" or "name=value". */
package com.velvora.are.util;

import java.util.HashMap;
import java.util.Map;

public class CommandLineArgument {
	private final Map<String, String> args = new HashMap<String, String>();

	public CommandLineArgument(String[] argv) {
		if (argv == null) return;
		for (String a : argv) {
			String s = a.startsWith("-") ? a.substring(1) : a;
			int eq = s.indexOf('=');
			if (eq > 0) args.put(s.substring(0, eq), s.substring(eq + 1));
		}
	}

	public String getArgument(String name, String defaultValue) {
		String v = args.get(name);
		return v == null ? defaultValue : v;
	}
}
