/*
 * Gives ISQLBuild empty defaults: filter and buildSQL do nothing and executeSQL returns true. Each
 * instance also carries its own SQLBuilder and an empty LinkedList, ready for subclasses to pass
 * into buildSQL.
 */
package com.velvora.app.crqs2.thread.build;

import com.velvora.app.crqs2.thread.tool.SQLBuilder;

import java.util.LinkedList;
import java.util.List;

/**
 * SQLBuild的默认实现类
 */
public abstract class DefaultSQLBuild implements ISQLBuild {
	
	/**
	 * sqlBuilder：组织sql语句
	 * */
	public SQLBuilder sqlBuilder  = new SQLBuilder();
	/**
	 * list：保存组织好的sql列表
	 * */
	public List<String> list  = new LinkedList<String>();

	/**
	 * 报文过滤
	 */
	@Override
	public void filter() {
		
	}
	/**
	 * 生成sql
	 * @param message
	 * @param list
	 * @param sqlBuilder
	 */
	@Override
	public void buildSQL(Object message, List<String> list, SQLBuilder sqlBuilder) {
		
	}
	/**
	 * 执行sql
	 */
	@Override
	public boolean executeSQL(List<String> list) {
		return true;
	}


	
}
