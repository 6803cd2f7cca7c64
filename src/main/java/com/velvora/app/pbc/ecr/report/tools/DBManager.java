/*
 * Each close overload ignores null and logs a SQLException as a warning instead of throwing, so
 * callers can use them in finally blocks without hiding an earlier exception.
 */
package com.velvora.app.pbc.ecr.report.tools;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import com.velvora.are.ARE;

/**
 * 数据库连接管理：连接取自ARE属性 ecr_dataSource 指定的数据源
 */
public class DBManager {

	public static Connection getConnection() throws SQLException {
		// ecr_dataSource is read again on every call, so a changed property affects the next
		// connection.
		return ARE.getDBConnection(ARE.getProperty("ecr_dataSource"));
	}

	public static void close(Connection conn) {
		try {
			if (conn != null) conn.close();
		} catch (SQLException e) {
			ARE.getLog().warn("关闭连接出错", e);
		}
	}

	public static void close(Statement stmt) {
		try {
			if (stmt != null) stmt.close();
		} catch (SQLException e) {
			ARE.getLog().warn("关闭语句出错", e);
		}
	}

	public static void close(ResultSet rs) {
		try {
			if (rs != null) rs.close();
		} catch (SQLException e) {
			ARE.getLog().warn("关闭结果集出错", e);
		}
	}
}
