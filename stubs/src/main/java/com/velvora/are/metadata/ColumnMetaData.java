/* Stand-in for the platform's column description (com.velvora.are.metadata.ColumnMetaData): one <column> of a metadata file. */
package com.velvora.are.metadata;

import org.w3c.dom.Element;

public class ColumnMetaData {
	private final Element e;

	ColumnMetaData(Element e) { this.e = e; }

	private int intOf(String name) {
		String v = e.getAttribute(name).trim();
		return v.length() == 0 ? 0 : Integer.parseInt(v);
	}

	public String getName() { return e.getAttribute("name"); }
	public String getLabel() { return e.hasAttribute("label") ? e.getAttribute("label") : getName(); }
	/** INT, DOUBLE, STRING, DATE ... as the metadata file gives it (upper case). */
	public String getTypeName() { return e.getAttribute("type").toUpperCase(); }
	public int getDisplaySize() { return intOf("displaySize"); }
	public int getPrecision() { return intOf("precision"); }
	public int getScale() { return intOf("scale"); }
	public String getFormat() { return e.hasAttribute("format") ? e.getAttribute("format") : null; }
}
