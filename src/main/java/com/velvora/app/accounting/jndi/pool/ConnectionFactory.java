package com.velvora.app.accounting.jndi.pool;

import java.sql.Connection;

/**
 * <p>ConnectionFactory 为连接池抽取的一个接口
 * 返回Connection类似于JDBC中的Connection
 */
public interface ConnectionFactory {
	/**
	 * 获得一个数据库连接
	 * @param xmlConfigFile (xml方式)
	 * @param dbName 数据源名称
	 * @return Connection
	 */
	public Connection getConnection(String xmlConfigFile,String dbName) throws Exception;
	/**
	 * 关闭全部连接
	 */
	public void close();
}
