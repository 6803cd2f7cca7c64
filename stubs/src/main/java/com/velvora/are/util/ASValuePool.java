/* Stand-in for the platform's name/value pool (com.velvora.are.util.ASValuePool): an ordered map of attributes;
 * a text key matches regardless of case (callers read column names the driver gives in upper case as PutOutStatus ...). */
package com.velvora.are.util;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class ASValuePool implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private final Map<Object, Object> values = new LinkedHashMap<Object, Object>();
	/** each text key, upper-cased, to the spelling it was first set under */
	private final Map<String, Object> names = new LinkedHashMap<String, Object>();

	private Object key(Object key) {
		if (!(key instanceof String)) return key;
		Object first = names.get(((String) key).toUpperCase(Locale.ROOT));
		return first == null ? key : first;
	}

	public void setAttribute(Object key, Object value) {
		Object k = key(key);
		if (k instanceof String) names.put(((String) k).toUpperCase(Locale.ROOT), k);
		values.put(k, value);
	}
	public Object getAttribute(Object key) { return values.get(key(key)); }
	public Object get(Object key) { return values.get(key(key)); }
	public void put(Object key, Object value) { setAttribute(key, value); }
	public String getString(Object key) { Object v = get(key); return v == null ? null : v.toString(); }
	public int getInt(Object key) { return DataConvert.toInt(getString(key)); }
	/** The value as text ("null" when absent): 006 callers compare it with "" and "null". */
	public String getNumber(Object key) { return String.valueOf(get(key)); }
	public boolean containsKey(Object key) { return values.containsKey(key(key)); }
	public Object[] getKeys() { return values.keySet().toArray(); }
	public java.util.Set<Object> keySet() { return values.keySet(); }
	public int size() { return values.size(); }
	public void resetPool() { values.clear(); names.clear(); }
	public String toString() { return values.toString(); }

	/** sets the value; with checkDuplicate an existing key is refused (007 RuleSetLoader passes false). */
	public void setAttribute(Object key, Object value, boolean checkDuplicate) throws Exception {
		if (checkDuplicate && containsKey(key)) throw new Exception("duplicate key " + key);
		setAttribute(key, value);
	}

	/** Adds the other pool's attributes to this one (006 logicCheck AheadCheck). */
	public void uniteFromValuePool(ASValuePool other) {
		if (other != null) for (Map.Entry<Object, Object> e : other.values.entrySet()) setAttribute(e.getKey(), e.getValue());
	}
}
