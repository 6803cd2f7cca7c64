/*
 * Keeps an information record's segments in a LinkedHashMap keyed by segment name, so iteration
 * follows insertion order. The packer relies on that order to open _S wrappers before their _E
 * segments. The base segment is held in its own field and is not added to the map by its setter.
 */
package com.velvora.app.pbc.ecr.report.message.form;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 信息记录：按模板顺序保存的信息段，键为段名称
 */
public abstract class Inf implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 信息记录编码 */
	private String code = null;

	/** 信息记录名称（报文中的标签名） */
	private String name = null;

	/** 信息记录类型 */
	private String type = null;

	/** 信息记录描述 */
	private String describe = null;

	/** 基础段 */
	private Sgmt bsSgmt = null;

	/** 信息段集合，key值是段名称 */
	private Map<String, Sgmt> inf = new LinkedHashMap<String, Sgmt>();

	/**
	 * Re-adding a name replaces the segment but keeps its first position in the order.
	 */
	public void addSgmt(Sgmt sgmt) {
		this.inf.put(sgmt.getName(), sgmt);
	}

	public Sgmt getSgmt(String name) {
		return this.inf.get(name);
	}

	/**
	 * Returns the live map, so changes made through it alter this record.
	 */
	public Map<String, Sgmt> getInf() {
		return inf;
	}

	/** 只有一个信息段的信息记录，其字段直接位于信息记录标签下 */
	public boolean isSimpleInf() {
		// Counts map entries only; for example, one segment makes the packer skip per-segment
		// tags.
		return this.inf.size() == 1;
	}

	public Sgmt getBsSgmt() {
		return bsSgmt;
	}

	public void setBsSgmt(Sgmt bsSgmt) {
		this.bsSgmt = bsSgmt;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}
}
