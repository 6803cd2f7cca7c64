/* Stand-in for the platform's field base class (com.velvora.message.AbstractField): holds the attributes, name and
 * value of a Field; subclasses print it. */
package com.velvora.message;

public abstract class AbstractField implements Field {
	private FieldAttr fieldAttr;
	private String name;
	private Object value;

	public AbstractField() {
	}

	public AbstractField(FieldAttr fieldAttr, String name, Object value) {
		this.fieldAttr = fieldAttr;
		this.name = name;
		this.value = value;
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

	public void setValue(Object value) {
		this.value = value;
	}

	public String getStringValue() {
		return value == null ? null : String.valueOf(value);
	}
}
