// Stand-in for the ESB SDK's com.dc.eai.data.Field: one typed value of a message.
package com.dc.eai.data;

public class Field extends AtomData {
	private static final long serialVersionUID = 1L;
	private final FieldAttr attr;
	private Object value;

	public Field(FieldAttr attr) {
		this.attr = attr;
	}

	public FieldType getFieldType() {
		return attr.getType();
	}

	public FieldAttr getFieldAttr() {
		return attr;
	}

	public void setValue(String v) {
		value = convert(v);
	}

	public void setValue(double v) {
		value = convert(v);
	}

	public void setValue(float v) {
		value = convert(v);
	}

	public void setValue(int v) {
		value = convert(v);
	}

	public void setValue(long v) {
		value = convert(v);
	}

	public void setValue(short v) {
		value = convert(v);
	}

	public void setValue(byte v) {
		value = convert(v);
	}

	/** Keeps the value in the field's own type: numbers for numeric types, text for string. */
	private Object convert(Object v) {
		if (v == null)
			return null;
		String t = attr.getType().getName();
		if ("string".equals(t))
			return String.valueOf(v);
		String s = String.valueOf(v).trim();
		if (s.length() == 0)
			return null;
		java.math.BigDecimal d = v instanceof Number ? new java.math.BigDecimal(v.toString()) : new java.math.BigDecimal(s);
		if ("double".equals(t)) return Double.valueOf(d.doubleValue());
		if ("float".equals(t)) return Float.valueOf(d.floatValue());
		if ("int".equals(t)) return Integer.valueOf(d.intValue());
		if ("long".equals(t)) return Long.valueOf(d.longValue());
		if ("short".equals(t)) return Short.valueOf(d.shortValue());
		return Byte.valueOf(d.byteValue());
	}

	public Object getValue() {
		return value;
	}

	public String strValue() {
		return value == null ? null : String.valueOf(value);
	}

	public double doubleValue() {
		return value instanceof Number ? ((Number) value).doubleValue() : value == null ? 0 : Double.parseDouble(value.toString().trim());
	}

	public int intValue() {
		return value instanceof Number ? ((Number) value).intValue() : value == null ? 0 : Integer.parseInt(value.toString().trim());
	}

	public long longValue() {
		return value instanceof Number ? ((Number) value).longValue() : value == null ? 0 : Long.parseLong(value.toString().trim());
	}

	public float floatValue() {
		return (float) doubleValue();
	}

	public short shortValue() {
		return (short) intValue();
	}

	public byte byteValue() {
		return (byte) intValue();
	}

	public String toString() {
		return strValue();
	}

	void toXml(String name, StringBuilder sb) {
		sb.append("<field name=\"").append(CompositeData.esc(name)).append("\" type=\"").append(attr.getType().getName())
				.append("\" length=\"").append(attr.getLength()).append("\" scale=\"").append(attr.getScale()).append("\">");
		if (value != null)
			sb.append(CompositeData.esc(strValue()));
		sb.append("</field>");
	}
}
