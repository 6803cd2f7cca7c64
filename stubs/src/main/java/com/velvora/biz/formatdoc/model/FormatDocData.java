/*
 * Stand-in for the platform's report-section data (com.velvora.biz.formatdoc.model.FormatDocData): a template section
 * (FORMATDOC_DEF names its class) prepares its fields before the section is shown (read) or edited.
 */
package com.velvora.biz.formatdoc.model;

public abstract class FormatDocData implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	public abstract boolean initObjectForRead();

	public abstract boolean initObjectForEdit();
}
