/*
 * Keeps header fields keyed by name in the order they are added, so XMLPacker.packHead joins their
 * values in that order. It also holds a report count.
 */
package com.velvora.app.pbc.ecr.report.message.form;

import com.velvora.app.pbc.ecr.report.message.form.field.HeadField;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 报文头
 * 
 * 
 * @ClassName: Head
 */
public class Head implements Serializable {
	private static final long serialVersionUID = 1L;

	// 报文头字段集
	private Map<String, HeadField> head = new LinkedHashMap<String, HeadField>();

	// 报文总数
	private int total = 0;

	/**
	 * 添加报文头字段
	 * 
	 * @param field
	 */
	public void addField(HeadField field) {
		// A field with a name already present replaces the earlier one and keeps its position.
		this.head.put(field.getName(), field);
	}

	/**
	 * 设置字段值
	 * 
	 * @param name
	 * @param value
	 */
	public void setValue(String name, String value) {
		// The name must already have been added, because otherwise get returns null and this line
		// throws.
		this.head.get(name).setValue(value);
	}

	/**
	 * 获取头字段集合
	 * 
	 * @return
	 */
	public Map<String, HeadField> getHead() {
		return head;
	}

	/**
	 * 获取报文总数
	 * 
	 * @return
	 */
	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
