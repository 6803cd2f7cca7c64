/* Stand-in for the platform expression engine's value (com.velvora.amarscript.Any): a number, text or boolean result, read in the form the caller asks for. */
package com.velvora.amarscript;

public class Any {
	protected final Object value;

	public Any(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	public double doubleValue() {
		if (value == null) return 0;
		if (value instanceof Number) return ((Number) value).doubleValue();
		if (value instanceof Boolean) return ((Boolean) value).booleanValue() ? 1 : 0;
		String s = value.toString().trim().replace(",", "");
		return s.length() == 0 ? 0 : Double.parseDouble(s);
	}

	public int intValue() {
		return (int) doubleValue();
	}

	public boolean booleanValue() {
		if (value == null) return false;
		if (value instanceof Boolean) return ((Boolean) value).booleanValue();
		if (value instanceof Number) return ((Number) value).doubleValue() != 0;
		String s = value.toString().trim();
		return s.equalsIgnoreCase("true") || s.equals("1");
	}

	public String stringValue() {
		return toStringValue();
	}

	public String toStringValue() {
		if (value == null) return null;
		if (value instanceof Double) {
			double d = ((Double) value).doubleValue();
			if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) return String.valueOf((long) d);
		}
		return value.toString();
	}

	public String toString() {
		return toStringValue();
	}
}
