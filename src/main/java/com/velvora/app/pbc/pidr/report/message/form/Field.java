/*
 * Carries the template attributes of one message field, while each subclass decides through the
 * three abstract methods how the value is stored, returned and cleared.
 */
package com.velvora.app.pbc.pidr.report.message.form;

import java.io.Serializable;

/**
 * 报文字段：模板中field标签的属性，取值方式由子类决定
 */
public abstract class Field implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 字段名称（报文中的标签名） */
	private String name = null;

	/** 字段描述 */
	private String describe = null;

	/** 字段类型 */
	private String type = null;

	/** 取值来源 */
	private String source = null;

	/** 约束（S：为空时不输出） */
	private String constraint = null;

	/** 数据库字段名 */
	private String dbname = null;

	/** 基础段中对应的数据库字段名 */
	private String bsdbname = null;

	/** 是否主键字段 */
	private boolean key = false;

	/**
	 * The value always arrives as text, but getValue returns Object so that each subclass can
	 * choose its own stored form.
	 */
	public abstract void setValue(String value);

	public abstract Object getValue();

	/**
	 * Subclasses use this to drop the stored value while the template attributes stay set.
	 */
	public abstract void clear();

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

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getConstraint() {
		return constraint;
	}

	public void setConstraint(String constraint) {
		this.constraint = constraint;
	}

	public String getDbname() {
		return dbname;
	}

	public void setDbname(String dbname) {
		this.dbname = dbname;
	}

	public String getBsdbname() {
		return bsdbname;
	}

	public void setBsdbname(String bsdbname) {
		this.bsdbname = bsdbname;
	}

	public boolean isKey() {
		return key;
	}

	/** 模板属性isKey为true时是主键字段 */
	public void setKey(String key) {
		// The check ignores case, and null or any other text gives false, so "TRUE" gives true and
		// "yes" gives false.
		this.key = "true".equalsIgnoreCase(key);
	}
}
