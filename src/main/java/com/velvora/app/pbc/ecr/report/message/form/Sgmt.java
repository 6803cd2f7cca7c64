/*
 * Base class for segments. It holds fields in two insertion-ordered maps: one keyed by field name,
 * which XMLPacker walks to write output, and one keyed by database column name. It also holds the
 * segment's table, key and presence flag, and an optional modification segment. getFieldByDBName
 * and getColumnIter expose the column index, which GenNSgmt extends with the columns of its nested
 * template.
 */
package com.velvora.app.pbc.ecr.report.message.form;

import com.velvora.app.pbc.ecr.report.tools.Constant;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 段元素
 * 
 * 
 * 
 * 
 * @ClassName: Sgmt
 * @Description: 段元素
 */
public abstract class Sgmt implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 段名称 */
	private String name = null;

	/** 段描述 */
	private String describe = null;

	/** 段类型 */
	private String type = null;

	/** 当前段所在表 */
	protected String table = null;

	/** 当前字段所在表 */
	protected String ctable = null;

	/** 当前段键 */
	protected String key = null;

	/** 标记字段 */
	private String flag = null;

	/** 相关业务记录SerialNo */
	private String busiIDSerialNo = null;

	/** 字段集合，key值是字段名称 */
	private Map<String, Field> sgmt = new LinkedHashMap<String, Field>();

	/** 字段集合，key值是字段的数据库名称 */
	protected Map<String, Field> columnMap = new LinkedHashMap<String, Field>();

	/** 段是否存在 */
	private boolean isExit = true;

	/** 针对基础信息段的信息段修改 */
	private Sgmt mdfcSgmt = null;

	/**
	 * 添加字段
	 * 
	 * @param field
	 */
	public void addField(Field field) {
		// Every field is indexed by name, and a repeated name replaces the earlier field.
		this.sgmt.put(field.getName(), field);
		String filedSource = field.getSource();
		// Only db-sourced and list-sourced fields get a column entry, keyed by their db name;
		// fields from other sources can be found only by name.
		if (Constant.DB.equals(filedSource)
				|| Constant.FIELD_SOURCE_LIST.equals(filedSource)) {
			this.columnMap.put(field.getDbname(), field);
		}
	}

	/**
	 * 设置相关的BusinessSerialNo
	 */
	public void setBusiIDSerialNo(String busiIDSerialNo) {
		// Values build up joined by '#': setting A and then B gives "A#B", until
		// clearBusiIDSerialNo resets the value to null.
		if (this.busiIDSerialNo == null) {
			this.busiIDSerialNo = busiIDSerialNo;
		} else {
			this.busiIDSerialNo = this.busiIDSerialNo + "#" + busiIDSerialNo;
		}
	}

	/**
	 * 清空相关的BusinessSerialNo
	 */
	public void clearBusiIDSerialNo() {
		this.busiIDSerialNo = null;
	}

	/**
	 * 通过字段名称，获取字段对象
	 * 
	 * @param fieldName
	 * @return
	 */
	public Field getField(String fieldName) {
		return this.sgmt.get(fieldName);
	}

	/**
	 * 通过字段数据库名称，获取字段对象
	 * 
	 * @param fieldDBName
	 * @return
	 */
	public Field getFieldByDBName(String fieldDBName) {
		return this.columnMap.get(fieldDBName);
	}

	/**
	 * 获取字段迭代器
	 * 
	 * @return
	 */
	public Iterator<String> getColumnIter() {
		// For GenNSgmt these keys also include the columns merged from its nested template.
		return this.columnMap.keySet().iterator();
	}

	/**
	 * 获取段
	 * 
	 * @return
	 */
	public Map<String, Field> getSgmt() {
		// Returns the live map, so changes made through it change this segment.
		return sgmt;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public boolean isExit() {
		// When this is false, XMLPacker writes no normal output for the segment and handles it by
		// the suffix of its key.
		return isExit;
	}

	public void setExit(boolean isExit) {
		this.isExit = isExit;
	}

	public String getBusiIDSerialNo() {
		return busiIDSerialNo;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public Sgmt getMdfcSgmt() {
		// When set, XMLPacker wraps this segment in an element named after it and then writes the
		// modification segment inside MdfcSgmt.
		return mdfcSgmt;
	}

	public void setMdfcSgmt(Sgmt mdfcSgmt) {
		this.mdfcSgmt = mdfcSgmt;
	}

	public String getCtable() {
		return ctable;
	}

	public void setCtable(String ctable) {
		this.ctable = ctable;
	}
}
