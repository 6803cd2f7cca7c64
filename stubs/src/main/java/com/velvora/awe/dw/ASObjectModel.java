/*
 * Stand-in for the platform's display-template model (com.velvora.awe.dw.ASObjectModel): the template number a page
 * shows and the column settings and JBO where-clauses the controller gives it (the platform's template designer and
 * renderer are not rebuilt; the generic page shows these settings).
 */
package com.velvora.awe.dw;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class ASObjectModel implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private final String doNo;
	private final Map<String, Map<String, Object>> columns = new LinkedHashMap<String, Map<String, Object>>();
	private String jboWhere = "";
	private String jboWhereWhenNoFilter = "";
	private String jboOrder = "";
	private String htmlStyle = "";
	private int lockCount;
	private final Properties customProperties = new Properties();

	public ASObjectModel() {
		this("");
	}

	public ASObjectModel(String doNo) {
		this.doNo = doNo;
	}

	public String getDoNo() {
		return doNo;
	}

	/** Sets an attribute on each of the comma-separated columns. */
	public void setColumnAttribute(String cols, String attribute, Object value) {
		for (String c : cols.split(",")) {
			Map<String, Object> m = columns.get(c.trim().toUpperCase());
			if (m == null) columns.put(c.trim().toUpperCase(), m = new LinkedHashMap<String, Object>());
			m.put(attribute, value);
		}
	}

	public Object getColumnAttribute(String col, String attribute) {
		Map<String, Object> m = columns.get(col.toUpperCase());
		return m == null ? null : m.get(attribute);
	}

	public void setReadOnly(String cols, boolean b) { setColumnAttribute(cols, "readonly", b); }
	public void setVisible(String cols, boolean b) { setColumnAttribute(cols, "visible", b); }
	public void setRequired(String cols, boolean b) { setColumnAttribute(cols, "required", b); }
	public void setDefaultValue(String cols, String v) { setColumnAttribute(cols, "defaultvalue", v); }
	public void setAlign(String cols, String v) { setColumnAttribute(cols, "align", v); }
	public void setCheckFormat(String cols, String v) { setColumnAttribute(cols, "checkformat", v); }
	public void setHtmlEvent(String cols, String event, String script) { setColumnAttribute(cols, event, script); }

	public void addColumnDisplayRule(String cols, String condition, String target, String style) {
		setColumnAttribute(cols, "displayrule", condition + ";" + target + ";" + style);
	}

	/** Adds to the HTML style of the columns ("" : the whole template). */
	public void appendHTMLStyle(String cols, String style) {
		if (cols == null || cols.isEmpty()) htmlStyle += style;
		else for (String c : cols.split(",")) {
			Object old = getColumnAttribute(c, "htmlstyle");
			setColumnAttribute(c, "htmlstyle", (old == null ? "" : old) + style);
		}
	}

	public void appendJboWhere(String where) { jboWhere += where; }
	public String getJboWhere() { return jboWhere; }
	public void setJboWhereWhenNoFilter(String where) { jboWhereWhenNoFilter = where; }
	public String getJboWhereWhenNoFilter() { return jboWhereWhenNoFilter; }
	public String getJboOrder() { return jboOrder; }
	public void setJboOrder(String order) { jboOrder = order; }
	public void setLockCount(int n) { lockCount = n; }
	public int getLockCount() { return lockCount; }
	public Properties getCustomProperties() { return customProperties; }
	public String getHtmlStyle() { return htmlStyle; }
	public Map<String, Map<String, Object>> getColumns() { return columns; }

	public String toString() {
		return "ASObjectModel(" + doNo + ", columns=" + columns + ", jboWhere=" + jboWhere + ", jboWhereWhenNoFilter=" + jboWhereWhenNoFilter + ")";
	}
}
