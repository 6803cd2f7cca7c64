/*
 * Stand-in for the platform's page data object of the older page layer (com.velvora.web.dw.ASDataObject): the
 * display template of com.velvora.awe.dw.ASDataObject, whose columns are read by name (getColumn(name).getAttribute).
 */
package com.velvora.web.dw;

public class ASDataObject extends com.velvora.awe.dw.ASDataObject {
	private static final long serialVersionUID = 1L;

	public ASDataObject(String doNo) {
		super(doNo);
	}

	public Column getColumn(String name) {
		return new Column(name);
	}

	/** One column of the template: its attributes (Header, EditSource ...) as text. */
	public class Column {
		private final String name;

		Column(String name) {
			this.name = name;
		}

		public String getAttribute(String attribute) {
			Object v = getColumnAttribute(name, attribute);
			return v == null ? null : v.toString();
		}
	}
}
