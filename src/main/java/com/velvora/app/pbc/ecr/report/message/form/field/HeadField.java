/*
 * Header field that holds one string value plus start and end positions given as strings.
 */
package com.velvora.app.pbc.ecr.report.message.form.field;

import com.velvora.app.pbc.ecr.report.message.form.Field;

/**
 * 首标段字段
 * 
 * 
 * 
 * 
 * @ClassName: HeadField
 */
public class HeadField extends Field {
	private static final long serialVersionUID = 1L;

	// 起始位置
	private int startPosition = 0;

	// 结束位置
	private int endPosition = 0;

	// 字段值
	private String value = null;

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value
	 *            the value to set
	 */
	@Override
	public void setValue(String value) {
		this.value = value;
	}

	public int getStartPosition() {
		return startPosition;
	}

	public void setStartPosition(String startPosition) {
		// Integer.valueOf throws NumberFormatException for a null or non-numeric string: "12"
		// gives 12, but "1a" fails.
		this.startPosition = Integer.valueOf(startPosition);
	}

	public int getEndPosition() {
		return endPosition;
	}

	public void setEndPosition(String endPosition) {
		this.endPosition = Integer.valueOf(endPosition);
	}

	@Override
	public void clear() {
		// Resets only the value; the start and end positions keep their configured numbers.
		this.value = null;
	}
}
