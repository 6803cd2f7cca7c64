/* Stand-in for the platform's name/value pool (com.velvora.are.util.ASValuePool): an ordered map of attributes. */
package com.velvora.are.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class ASValuePool implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private final Map<Object, Object> values = new LinkedHashMap<Object, Object>();

	public void setAttribute(Object key, Object value) { values.put(key, value); }
	public Object getAttribute(Object key) { return values.get(key); }
	public Object get(Object key) { return values.get(key); }
	public void put(Object key, Object value) { values.put(key, value); }
	public String getString(Object key) { Object v = values.get(key); return v == null ? null : v.toString(); }
	public int getInt(Object key) { return DataConvert.toInt(getString(key)); }
	/** The value as text ("null" when absent): callers compare it with "" and "null" (h006app). */
	public String getNumber(Object key) { return String.valueOf(values.get(key)); }
	public boolean containsKey(Object key) { return values.containsKey(key); }
	public Object[] getKeys() { return values.keySet().toArray(); }
	public java.util.Set<Object> keySet() { return values.keySet(); }
	public int size() { return values.size(); }
	public void resetPool() { values.clear(); }
	public String toString() { return values.toString(); }

	/** sets the value; with checkDuplicate an existing key is refused (007 RuleSetLoader passes false). */
	public void setAttribute(Object key, Object value, boolean checkDuplicate) throws Exception {
		if (checkDuplicate && values.containsKey(key)) throw new Exception("duplicate key " + key);
		values.put(key, value);
	}

	/** Adds the other pool's attributes to this one (h006app: logicCheck AheadCheck). */
	public void uniteFromValuePool(ASValuePool other) {
		if (other != null) values.putAll(other.values);
	}
}
