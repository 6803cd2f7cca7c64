/* Stand-in for the platform script engine's result (com.velvora.script.Anything): what AmarInterpreter.explain returns. */
package com.velvora.script;

import com.velvora.amarscript.Any;

public class Anything extends Any {
	public Anything(Object value) {
		super(value);
	}

	/** the value as a list of texts: an array or collection item by item, else the text split at commas (007 Analyser). */
	public String[] toStringArray() {
		Object v = getValue();
		if (v == null) return new String[0];
		if (v instanceof Object[]) {
			Object[] a = (Object[]) v;
			String[] s = new String[a.length];
			for (int i = 0; i < a.length; i++) s[i] = String.valueOf(a[i]);
			return s;
		}
		if (v instanceof java.util.Collection) {
			java.util.List<String> l = new java.util.ArrayList<String>();
			for (Object o : (java.util.Collection<?>) v) l.add(String.valueOf(o));
			return l.toArray(new String[0]);
		}
		return toStringValue().split(",");
	}
}
