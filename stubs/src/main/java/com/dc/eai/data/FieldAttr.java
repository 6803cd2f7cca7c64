// Stand-in for the ESB SDK's com.dc.eai.data.FieldAttr: type, length and scale of a message field.
package com.dc.eai.data;

public class FieldAttr implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private final FieldType type;
	private final int length;
	private final int scale;

	public FieldAttr(FieldType type, int length, int scale) {
		this.type = type;
		this.length = length;
		this.scale = scale;
	}

	public FieldType getType() {
		return type;
	}

	public int getLength() {
		return length;
	}

	public int getScale() {
		return scale;
	}
}
