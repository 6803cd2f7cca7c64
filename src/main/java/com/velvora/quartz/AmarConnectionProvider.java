/*
 * Supplies Quartz with JDBC connections taken through ConnectionManager from the data source named
 * by the DataSource configuration entry. Any exception is printed and turned into a null return
 * instead of being thrown, so callers must handle null. shutdown releases nothing.
 */
package com.velvora.quartz;

import com.velvora.are.sql.ConnectionManager;
import com.velvora.awe.Configure;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.quartz.utils.ConnectionProvider;

/*
 * 类说明：调用配置文件中数据库连接配置，自定义的ConnectionProvider 
 */
public class AmarConnectionProvider implements ConnectionProvider{
	public Connection getConnection()  {  
		try {
			Configure asc = Configure.getInstance();
			try {
				DataSource ds = ConnectionManager.getDataSource(asc.getConfigure("DataSource"));
				Connection conn = ConnectionManager.getConnection(ds);
				return conn;
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("AmarConnectionProvider :getConnection():"+e.getMessage());
				return null;
			} 
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return null;
	}

	public void shutdown() throws SQLException {
	}
	
}
