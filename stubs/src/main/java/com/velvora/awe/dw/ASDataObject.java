/* Stand-in for the platform's display-template data object (com.velvora.awe.dw.ASDataObject): a template with its settings, as ASObjectModel. */
package com.velvora.awe.dw;

public class ASDataObject extends ASObjectModel {
	private static final long serialVersionUID = 1L;

	public ASDataObject(String doNo) {
		super(doNo);
	}
}
