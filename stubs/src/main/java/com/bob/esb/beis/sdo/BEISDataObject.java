/* Stand-in for the bank ESB (BEIS) SDK's data object (com.bob.esb.beis.sdo.BEISDataObject): named fields and named
 * child objects, in order; written to and read from the XML that BEISMessage carries. */
package com.bob.esb.beis.sdo;

import java.util.LinkedHashMap;
import java.util.Map;

public class BEISDataObject {
	private final String type;
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	public BEISDataObject(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public Map<String, Object> getValues() {
		return values;
	}

	public void set(String name, Object value) {
		values.put(name, value);
	}

	public void setString(String name, String value) {
		values.put(name, value);
	}

	public void setDouble(String name, double value) {
		values.put(name, String.valueOf(value));
	}

	public String getString(String name) {
		Object v = values.get(name);
		return v == null || v instanceof BEISDataObject ? null : v.toString();
	}

	public BEISDataObject createDataObject(String name) {
		BEISDataObject child = new BEISDataObject(name);
		values.put(name, child);
		return child;
	}

	public BEISDataObject getDataObject(String name) {
		Object v = values.get(name);
		return v instanceof BEISDataObject ? (BEISDataObject) v : null;
	}
}
