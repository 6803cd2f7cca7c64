/*
 * Stand-in for the platform's named value (com.velvora.are.lang.DataElement): a name and a value, read as
 * string or number; a data object's attribute and a query's parameter.
 */
package com.velvora.are.lang;

import java.math.BigDecimal;

public class DataElement implements java.io.Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	private String name;
	private Object value;

	public DataElement() {
	}

	public DataElement(String name) {
		this.name = name;
	}

	public DataElement(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public static DataElement valueOf(String name, Object value) {
		return new DataElement(name, value);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getValue() {
		return value;
	}

	public DataElement setValue(Object value) {
		this.value = value;
		return this;
	}

	public DataElement setValue(DataElement other) {
		this.value = other == null ? null : other.value;
		return this;
	}

	public void setNull() {
		value = null;
	}

	public boolean isNull() {
		return value == null;
	}

	/** The value as text; "" for null (numbers without a trailing .0). */
	public String getString() {
		if (value == null) return "";
		if (value instanceof BigDecimal) return ((BigDecimal) value).stripTrailingZeros().toPlainString();
		if (value instanceof Double || value instanceof Float) {
			return BigDecimal.valueOf(((Number) value).doubleValue()).stripTrailingZeros().toPlainString();
		}
		return value.toString();
	}

	public int getInt() {
		return value == null ? 0 : value instanceof Number ? ((Number) value).intValue() : (int) Double.parseDouble(getString().trim());
	}

	public long getLong() {
		return value == null ? 0 : value instanceof Number ? ((Number) value).longValue() : (long) Double.parseDouble(getString().trim());
	}

	public double getDouble() {
		if (value == null || getString().trim().length() == 0) return 0;
		return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(getString().trim());
	}

	public boolean getBoolean() {
		return value instanceof Boolean ? (Boolean) value : "true".equalsIgnoreCase(getString()) || "1".equals(getString());
	}

	public DataElement clone() {
		return new DataElement(name, value);
	}

	public String toString() {
		return getString();
	}
}
