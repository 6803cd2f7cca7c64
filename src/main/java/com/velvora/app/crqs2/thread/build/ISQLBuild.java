package com.velvora.app.crqs2.thread.build;

import com.velvora.app.crqs2.thread.tool.SQLBuilder;

import java.util.List;

/**
 * 主要功能：SQL组装
 */
public interface ISQLBuild {
	/**
	 * 报文过滤
	 */
	public void filter();
	/**
	 * 生成sql
	 * @param message
	 * @param list
	 * @param sqlBuilder
	 */
	public void buildSQL(Object message, List<String> list, SQLBuilder sqlBuilder);
	/**
	 * 执行sql
	 * @param list
	 * @return 布尔值true or false
	 */
	public boolean executeSQL(List<String> list);
	
}
