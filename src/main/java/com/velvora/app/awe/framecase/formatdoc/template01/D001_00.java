package com.velvora.app.awe.framecase.formatdoc.template01;

import com.velvora.biz.formatdoc.model.FormatDocData;
import com.velvora.biz.formatdoc.model.TestExtClass;

import java.io.Serializable;

/**
 * Cover section of template01: one object (extobj0, read by the pie chart) and a list of rows (extobj1, read by the
 * bar chart).
 */
public class D001_00 extends FormatDocData implements Serializable {
	private static final long serialVersionUID = 1L;

	private TestExtClass extobj0;
	private TestExtClass[] extobj1;

	public boolean initObjectForRead() {
		return true;
	}

	// 编辑时对象为空则新建
	public boolean initObjectForEdit() {
		if (extobj0 == null) extobj0 = new TestExtClass();
		if (extobj1 == null) extobj1 = new TestExtClass[0];
		return true;
	}

	public TestExtClass getExtobj0() {
		return extobj0;
	}

	public void setExtobj0(TestExtClass extobj0) {
		this.extobj0 = extobj0;
	}

	public TestExtClass[] getExtobj1() {
		return extobj1;
	}

	public void setExtobj1(TestExtClass[] extobj1) {
		this.extobj1 = extobj1;
	}
}
