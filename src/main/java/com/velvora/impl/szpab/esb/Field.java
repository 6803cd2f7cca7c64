package com.velvora.impl.szpab.esb;

import java.util.ArrayList;

import org.jdom.Element;

/**
 * One field of a message layout (etc/ASMainMessage.xml, etc/message.xml): its tag, type, length
 * and where its value comes from (ValueSource "Default": the caller's parameter or DefaultValue;
 * "SelectSQL": the column TableField of the message's query), plus the value set for one message.
 * An "Array" field holds the nested messages named by ArrayName. The XML interface's XmlField
 * has the same layout.
 */
public class Field implements Cloneable {
	private String fieldTag;
	private String description;
	private String dataType;
	private int length;
	private int dlength;
	private String isRequire;
	private String valueSource;
	private String tableField;
	private String defaultValue;
	private String arrayName;
	private String fieldValue;
	private ArrayList fieldArrayValue;

	/** Reads a field from its element; missing attributes are empty (ValueSource "Default", DataType "string"). */
	public static Field buildField(Element el) throws Exception {
		Field f = new Field();
		f.read(el);
		return f;
	}

	/** Sets the layout from the element's attributes. */
	protected void read(Element el) throws Exception {
		Field f = this;
		f.fieldTag = attr(el, "FieldTag", "");
		if (f.fieldTag.length() == 0)
			throw new Exception("No FieldTag definition or error in Field's attributes ");
		f.description = attr(el, "Description", "");
		f.dataType = attr(el, "DataType", "string");
		f.length = Integer.parseInt(attr(el, "Length", "0"));
		f.dlength = Integer.parseInt(attr(el, "Dlength", "0"));
		f.isRequire = attr(el, "IsRequire", "N");
		f.valueSource = attr(el, "ValueSource", "Default");
		f.tableField = attr(el, "TableField", f.fieldTag);
		f.defaultValue = attr(el, "DefaultValue", "");
		f.arrayName = attr(el, "ArrayName", "");
	}

	private static String attr(Element el, String name, String dflt) {
		String v = el.getAttributeValue(name);
		return v == null ? dflt : v;
	}

	public Object clone() throws CloneNotSupportedException {
		Field f = (Field) super.clone();
		f.fieldArrayValue = fieldArrayValue == null ? null : new ArrayList(fieldArrayValue);
		return f;
	}

	public String getFieldTag() {
		return fieldTag;
	}

	public String getDescription() {
		return description;
	}

	public String getDataType() {
		return dataType;
	}

	public int getLength() {
		return length;
	}

	public int getDlength() {
		return dlength;
	}

	public String getIsRequire() {
		return isRequire;
	}

	public String getValueSource() {
		return valueSource;
	}

	public String getTableField() {
		return tableField;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public String getArrayName() {
		return arrayName;
	}

	public String getFieldValue() {
		return fieldValue;
	}

	public void setFieldValue(String fieldValue) {
		this.fieldValue = fieldValue;
	}

	public ArrayList getFieldArrayValue() {
		return fieldArrayValue;
	}

	public void setFieldArrayValue(ArrayList fieldArrayValue) {
		this.fieldArrayValue = fieldArrayValue;
	}
}
