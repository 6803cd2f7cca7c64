/*
 * Stores one string value; setValue, getValue and clear act only on it, and clear sets it back to
 * null.
 */
package com.velvora.app.pbc.ecr.report.message.form.field;

import com.velvora.app.pbc.ecr.report.message.form.Field;

/**
 * 单值报文字段（数据库字段、固定值、计数）
 */
public class DBField extends Field {
	private static final long serialVersionUID = 1L;

	// 字段值
	private String value = null;

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public void clear() {
		this.value = null;
	}
}
