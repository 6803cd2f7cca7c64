/*
 * Multi-value field: each setValue call adds another entry instead of overwriting.
 */
package com.velvora.app.pbc.ecr.report.message.form.field;

import com.velvora.app.pbc.ecr.report.message.form.Field;

import java.util.LinkedList;
import java.util.List;

/**
 * 多值报文字段
 * 
 * 
 * 
 * 
 * @ClassName: ListField
 */
public class ListField extends Field {
	private static final long serialVersionUID = 1L;

	// 字段集合
	private List<String> list = new LinkedList<String>();

	/**
	 * 将字段加入集合中
	 * 
	 * @param value
	 */
	@Override
	public void setValue(String value) {

		list.add(value);
	}

	/**
	 * 获取字段集合
	 * 
	 * @return
	 */
	public List<String> getValue() {
		// Returns the live list in insertion order, and XMLPacker writes one element per entry.
		return list;
	}

	/**
	 * 清空字段集合
	 */
	@Override
	public void clear() {
		list.clear();
	}
}
