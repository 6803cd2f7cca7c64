/* Stand-in for the platform's business object (com.velvora.amps.arpe.businessobject.BusinessObject): named values, nested objects by name. */
package com.velvora.amps.arpe.businessobject;

import java.util.LinkedHashMap;
import java.util.Map;

public class BusinessObject implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();

	public BusinessObject setAttributeValue(String name, Object value) {
		attributes.put(name, value);
		return this;
	}

	public Object getValue(String name) {
		return attributes.get(name);
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}

	public String getString(String name) {
		Object v = attributes.get(name);
		return v == null ? null : v.toString();
	}

	public int getInt(String name) {
		Object v = attributes.get(name);
		return v == null ? 0 : v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(v.toString().trim());
	}

	public long getLong(String name) {
		Object v = attributes.get(name);
		return v == null ? 0 : v instanceof Number ? ((Number) v).longValue() : Long.parseLong(v.toString().trim());
	}

	public double getDouble(String name) {
		Object v = attributes.get(name);
		return v == null ? 0 : v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(v.toString().trim());
	}

	public BusinessObject getBusinessObject(String name) {
		return (BusinessObject) attributes.get(name);
	}

	public String toString() {
		return "BusinessObject" + attributes;
	}
}
