/* Stand-in for the platform's sample report-section row (com.velvora.biz.formatdoc.model.TestExtClass): six text attributes. */
package com.velvora.biz.formatdoc.model;

/**
 * Holds six string attributes, each starting empty, with plain getters and setters.
 */
public class TestExtClass implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private String attr1 = "", attr2 = "", attr3 = "", attr4 = "", attr5 = "", attr6 = "";

	public String getAttr1() { return attr1; }
	public void setAttr1(String v) { attr1 = v; }
	public String getAttr2() { return attr2; }
	public void setAttr2(String v) { attr2 = v; }
	public String getAttr3() { return attr3; }
	public void setAttr3(String v) { attr3 = v; }
	public String getAttr4() { return attr4; }
	public void setAttr4(String v) { attr4 = v; }
	public String getAttr5() { return attr5; }
	public void setAttr5(String v) { attr5 = v; }
	public String getAttr6() { return attr6; }
	public void setAttr6(String v) { attr6 = v; }
}
