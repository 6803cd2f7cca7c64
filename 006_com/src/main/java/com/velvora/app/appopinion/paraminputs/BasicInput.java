/*
 * Abstract base for the HTML form controls, such as Text and Select, that the generators place in
 * requirement text. Callers fill the name, value, style, edit status and code range through
 * setters and the public sqlca field, then call GenCode, which each subclass implements to turn
 * those fields into markup. GenAttribute gives subclasses a shared way to emit escaped,
 * single-quoted attributes and to leave out empty ones.
 */
package com.velvora.app.appopinion.paraminputs;

import com.velvora.are.sql.Transaction;

public abstract class BasicInput { // 抽象类,参数的基类
	protected String name = "";
	protected String title = "";
	protected String value = "";
	protected String cssClass = "";
	protected String style = "";
	protected String exAttribute = "";
	protected String splitchar = "";
	/**
	 * Public so a factory can set it directly after reflective construction; subclasses pass it on
	 * to the Support code lookups.
	 */
	public Transaction sqlca;
	protected String rangeType = "";
	protected String range = "";
	/**
	 * In the shown subclasses any value above 0 renders an editable control; 2 and 3 also add
	 * disabled plus a hidden field, and 0 or below renders text.
	 */
	protected int editStatus = 1; // 1：可编辑状态; 2、3：不可编辑状态; 0：输出value

	/**
	 * A null or empty v returns an empty string, so the attribute is left out. Otherwise the value
	 * is escaped and single-quoted, e.g. GenAttribute("id", "a'b") gives " id='a&#39;b'".
	 */
	protected String GenAttribute(String key, String v) {
		String t = "";
		if (v != null && v.length() > 0) {
			t = " " + key + "=" + (char) 39 + escapeHtml(v) + (char) 39;
		}
		return t;
	}

	/**
	 * Has no null check of its own; its only caller, GenAttribute, tests for null and empty before
	 * calling it.
	 */
	private static String escapeHtml(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public abstract String GenCode();

	// *******************************************************************************************
	// ****** forSet/get
	// *******************************************************************************************
	public void setName(String inputname) {
		name = inputname;
	}

	public String getName() {
		return name;
	}

	public void setTitle(String t) {
		title = t;
	}

	public String getTitle() {
		return title;
	}

	public void setValue(String v) {
		value = v;
	}

	public String getValue() {
		return value;
	}

	public void setStyle(String s) {
		style = s;
	}

	public String getStyle() {
		return style;
	}

	public void setCssClass(String s) {
		cssClass = s;
	}

	public String getCssClass() {
		return cssClass;
	}

	public void setEditStatus(int edit) {
		editStatus = edit;
	}

	public int getEditStatus() {
		return editStatus;
	}

	public void setExAttribute(String ea) {
		exAttribute = ea;
	}

	public String getExAttribute() {
		return exAttribute;
	}

	public void setRange(String rs) {
		range = rs;
	}

	public void setRangeType(String rangeType) {
		this.rangeType = rangeType;
	}

	public void setSplitchar(String splitchar) {
		this.splitchar = splitchar;
	}

	public String getSplitchar() {
		return splitchar;
	}
}
