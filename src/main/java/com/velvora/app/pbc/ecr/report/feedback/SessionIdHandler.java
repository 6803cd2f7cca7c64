/*
 * Sets a session id across every segment table of one information record. createStatement prepares
 * one update per segment, using the shared builder's key clause and condition, and collects the
 * statements. executeUpdate then binds the same key values into each statement and runs them in
 * list order, and close releases them all. The builder's keys must already be initialised, and
 * createStatement must come first.
 */
package com.velvora.app.pbc.ecr.report.feedback;

import com.velvora.app.pbc.ecr.report.message.form.Inf;
import com.velvora.app.pbc.ecr.report.message.form.Sgmt;
import com.velvora.app.pbc.ecr.report.tools.DBManager;
import com.velvora.are.ARE;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SessionIdHandler {
	private Connection conn = null;
	private SQLBuilder sqlBuilder = null;
	private List<PreparedStatement> list = new LinkedList<PreparedStatement>();


	public SessionIdHandler(Connection conn, SQLBuilder sqlBuilder) {
		this.conn = conn;
		this.sqlBuilder = sqlBuilder;
	}

	public void createStatement(Inf inf, String SessionID) throws Exception {
		PreparedStatement ps = null;
		Sgmt s = null;
		try {
			Map infMap = inf.getInf();
			// Each call adds more statements to the list, so calling it twice runs duplicate
			// updates on execution.
			for (Object key: infMap.keySet()) {
				s = (Sgmt)infMap.get(key);
				ps = conn.prepareStatement(sqlBuilder.getUpdateSQL(s.getTable(), SessionID));
				list.add(ps);
			}
		} catch (Exception e) {
			ARE.getLog().error("初始化PreparedStatement组出现错误，请查看...", e);
			throw e;
		}
	}
	public void executeUpdate() throws Exception {
		// Uses the builder's keyValues array, which callers must have filled in key-column order.
		executeUpdate(sqlBuilder.getKeyValues());
	}

	public void executeUpdate(String[] keys) throws Exception {
		try {
			for (PreparedStatement ps: list) {
				// keys must match the placeholders one-to-one; the where clause adds none because
				// its values are written into the text.
				for (int i = 0; i < keys.length; i++) {
					ps.setString(i + 1, keys[i]);
				}

				ps.executeUpdate();
			}
		} catch (Exception e) {
			ARE.getLog().error("PreparedStatement组更新下一个主键对应期次号出现错误，请查看...", e);
			// Statements that ran before the failure have already updated their rows; the rethrow
			// stops only the rest.
			throw e;
		}
	}

	public void close() {
		for (PreparedStatement st: list) {
			DBManager.close(st);
		}
	}
}
