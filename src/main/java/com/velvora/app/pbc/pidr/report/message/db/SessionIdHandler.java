/*
 * Prepares one UPDATE per segment of a record, each setting SessionID on that segment's table
 * under the shared SQLBuilder's where clause, and runs them together. createStatement or
 * createStatementB must run before executeUpdate. Statements collect in one list, so repeated
 * calls add updates instead of replacing them, and close closes every statement in the list.
 * keyValue and keyColumns expose the builder's key arrays.
 */
package com.velvora.app.pbc.pidr.report.message.db;

import com.velvora.app.pbc.pidr.report.message.form.Inf;
import com.velvora.app.pbc.pidr.report.message.form.Sgmt;
import com.velvora.app.pbc.pidr.report.tools.DBManager;
import com.velvora.are.ARE;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
  * 模块描述: Sessionid处理器
  */
public class SessionIdHandler {
	private Connection conn = null;
	private SQLBuilder sqlBuilder = null;
	/**
	 * Filled in the iteration order of the record's segment map and executed in that same order.
	 */
	private List<PreparedStatement> list = new LinkedList<PreparedStatement>(); 

	public SessionIdHandler(Connection conn, SQLBuilder sqlBuilder) {
		this.conn = conn;
		this.sqlBuilder = sqlBuilder;
	}
	
	/**
	 * 方法: 创建PreparedStatement集合
	 * 参数: inf->数据模型
	 * 参数: sessionid->批量标识
	 */
	public void createStatement(Inf inf, String sessionid) throws SQLException {
		PreparedStatement ps = null;
		Sgmt sgmt = null;
		try {
			Map infMap = inf.getInf();
			Iterator it = infMap.keySet().iterator();
			while (it.hasNext()) {
				sgmt = (Sgmt) infMap.get(it.next());
				// The update text has the session id written in, so each statement runs without
				// binding parameters.
				ps = conn.prepareStatement(sqlBuilder.getUpdateSQL(sgmt.getTable(), sessionid));
				list.add(ps);
			}
		} catch (SQLException e) {
			ARE.getLog().error("初始化PreparedStatement组出现错误，请查看...", e);
			throw e;
		}
	}
	
	public void createStatementB(Inf inf, String sessionid, String status) throws SQLException {
		PreparedStatement ps = null;
		Sgmt sgmt = null;
		try {
			Map infMap = inf.getInf();
			Iterator it = infMap.keySet().iterator();
			while (it.hasNext()) {
				sgmt = (Sgmt) infMap.get(it.next());
				// The status text goes straight after the where clause, as getUpdateBSQL builds
				// it.
				ps = conn.prepareStatement(sqlBuilder.getUpdateBSQL(sgmt.getTable(), sessionid, status));
				list.add(ps);
			}
		} catch (Exception e) {
			ARE.getLog().error("初始化PreparedStatement组出现错误，请查看...", e);
			throw e;
		}
	}
	
	/**
	 * 方法: 返回主键值相拼后的字符串值
	 * 返回: 主键值相拼后的字符串值
	 */
	public String keyValue() {
		String key = "";
		String[] keyValues = this.sqlBuilder.getKeyValues();
		for (int i=0; i<keyValues.length; i++) {
			// Values "A" and "B" give "A@B@"; every value gets a trailing @, and an unset entry
			// appears as "null".
			key = key + keyValues[i] + "@";
		}
		
		return key;
	}
	
	/**
	 * 方法: 返回字段名称数组
	 * 返回: 字段名称数组
	 */
	public String[] keyColumns() {
		return this.sqlBuilder.getKeyColumns();
	}
	
	/**
	 * 方法: 执行更新操作
	 */
	public void executeUpdate() throws SQLException {
		PreparedStatement ps = null;
		try {
			// The first failing statement stops the loop; updates that already ran are not undone
			// here.
			Iterator<PreparedStatement> it = list.iterator();
			while (it.hasNext()) {
				ps = it.next();
				ps.executeUpdate();
			}		
		} catch (Exception e) {
			ARE.getLog().error("PreparedStatement组更新下一个主键对应期次号出现错误，请查看...", e);
			throw e;
		}
	}
	
	/**
	 * 方法: 关闭PreparedStatement组
	 */
	public void close() {
		PreparedStatement ps = null;
		Iterator<PreparedStatement> it = list.iterator();
		while (it.hasNext()) {
			ps = it.next();
			DBManager.close(ps);
		}
	}
}
