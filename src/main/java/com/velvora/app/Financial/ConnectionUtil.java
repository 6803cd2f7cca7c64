/*
 * Opens a database connection by data source name. The name is looked up in Configure to get the
 * database name, the connection comes from ARE with autocommit turned off, and it is stored in
 * connP2P and returned. getP2PConnection does this for "DataSourceP2P".
 */
package com.velvora.app.Financial;

import com.velvora.are.ARE;
import com.velvora.awe.Configure;

import java.sql.Connection;

public class ConnectionUtil {

	public Connection connP2P = null;
	
	public static ConnectionUtil getInstance(){
		// Each call creates a new instance, so connP2P is not shared between callers.
		ConnectionUtil connectionUtil = new ConnectionUtil();
		return connectionUtil;
	}
	
	/**
	 * 功能：取得相应的数据源连接
	 * 参数：DataSource-数据源名称
	 * 返回值：相应的数据源连接
	 */
	public Connection getConnection(String DataSource) throws Exception {
		// 载入当前配置对象
		Configure CurConfig = null;
		
		// 定义实际的数据库名称
		String sDBName = null;
		try {
			CurConfig = Configure.getInstance();
			sDBName = CurConfig.getConfigure(DataSource);
			// With autocommit off, the caller has to commit or roll back work done on this
			// connection.
			connP2P = ARE.getDBConnection(sDBName);

			// 设置事务不自动提交
			connP2P.setAutoCommit(false);
		}catch (Exception e) {
			// The error is printed and then rethrown unchanged.
			e.printStackTrace();
			throw e;
		}
		
		return connP2P;
	}
	
	public Connection getP2PConnection() throws Exception {
		return getConnection("DataSourceP2P");
	}

}
