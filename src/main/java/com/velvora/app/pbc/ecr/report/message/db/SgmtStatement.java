/*
 * Holds a segment's name, its type and a prepared query; the class never prepares, runs or closes
 * the statement itself.
 */
package com.velvora.app.pbc.ecr.report.message.db;

import java.sql.PreparedStatement;

/**
 * 信息段查询语句：段名称、段类型及其预编译查询
 */
public class SgmtStatement {
	private String name = null;

	private String type = null;

	/**
	 * Stored exactly as given, so closing it stays with whoever set it.
	 */
	private PreparedStatement preparedStatement = null;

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

	public PreparedStatement getPreparedStatement() {
		return preparedStatement;
	}

	public void setPreparedStatement(PreparedStatement preparedStatement) {
		this.preparedStatement = preparedStatement;
	}
}
