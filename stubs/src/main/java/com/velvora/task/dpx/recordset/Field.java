/* Stand-in for the platform record-set layer's field (com.velvora.task.dpx.recordset / are.dpx.recordset): a named value held as text. */
package com.velvora.task.dpx.recordset;

public class Field implements Cloneable {
	private final String name;
	private String value;
	/** Whether a value was ever set (by the provider or a handler). */
	private boolean assigned = false;

	public Field(String name) { this.name = name; }

	public String getName() { return name; }
	public String getString() { return value; }
	public boolean isAssigned() { return assigned; }
	public void setValue(String value) { this.value = value; assigned = true; }
	public void setValue(double value) { assigned = true; this.value = value == Math.rint(value) && Math.abs(value) < 1e15 ? String.valueOf((long) value) : String.valueOf(value); }
	public void setValue(int value) { setValue(String.valueOf(value)); }
	/** Numbers as setValue(double) writes them, anything else as its text. */
	public void setValue(Object value) {
		if (value instanceof Number) setValue(((Number) value).doubleValue());
		else setValue(value == null ? null : value.toString());
	}
	/** Takes the other field's value. */
	public void setValue(Field other) { setValue(other.getString()); }

	public double getDouble() {
		return value == null || value.trim().length() == 0 ? 0 : Double.parseDouble(value.trim());
	}

	public int getInt() {
		return (int) getDouble();
	}

	public Field clone() {
		Field f = new Field(name);
		f.value = value;
		f.assigned = assigned;
		return f;
	}
}
