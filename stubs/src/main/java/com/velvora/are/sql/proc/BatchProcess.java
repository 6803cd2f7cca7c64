/*
 * Stand-in for the platform's SQL script runner (com.velvora.are.sql.proc.BatchProcess). The script is a list of
 * statements ended by ';' ("--" lines are comments); "connect <data source>" opens the ARE data source the
 * following statements run on, each committed as it runs. execute() returns 0 when every statement ran, 1 when one
 * failed (the rest are skipped) or a statement comes before any connect.
 */
package com.velvora.are.sql.proc;

import java.io.BufferedReader;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;

import com.velvora.are.ARE;

public class BatchProcess {
	private BufferedReader scriptReader;

	public void setScriptReader(BufferedReader scriptReader) { this.scriptReader = scriptReader; }

	public int execute() throws IOException {
		StringBuffer script = new StringBuffer();
		for (String line = scriptReader.readLine(); line != null; line = scriptReader.readLine())
			if (!line.trim().startsWith("--")) script.append(line).append('\n');
		java.sql.Connection connection = null;
		try {
			for (String sql : script.toString().split(";")) {
				sql = sql.trim();
				if (sql.length() == 0) continue;
				if (sql.toLowerCase().startsWith("connect ")) {
					if (connection != null) connection.close();
					connection = ARE.getDBConnection(sql.substring(8).trim());
					continue;
				}
				if (connection == null) {
					ARE.getLog().error("BatchProcess: no connect before " + sql);
					return 1;
				}
				Statement st = connection.createStatement();
				try {
					st.execute(sql);
				} finally {
					st.close();
				}
			}
			return 0;
		} catch (SQLException e) {
			ARE.getLog().error("BatchProcess failed", e);
			return 1;
		} finally {
			try {
				if (connection != null) connection.close();
			} catch (SQLException e) {
				ARE.getLog().warn("BatchProcess close", e);
			}
		}
	}
}
