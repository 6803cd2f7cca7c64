/* Stand-in for the platform's tabular reader (com.velvora.are.sql.TabularReader): runs a DataSourceURI's query. */
package com.velvora.are.sql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

public class TabularReader {
	private final DataSourceURI uri;
	private java.sql.Connection connection;
	private Statement statement;
	private int bufferSize = 0;

	public TabularReader(DataSourceURI uri) throws SQLException {
		this.uri = uri;
		connection = uri.getConnection();
	}

	public void setBufferSize(int bufferSize) { this.bufferSize = bufferSize; }

	/** The query's rows; closed by close(). */
	public ResultSet getResultSet() throws SQLException {
		statement = connection.createStatement();
		if (bufferSize > 0) statement.setFetchSize(bufferSize);
		return statement.executeQuery(uri.getQuery());
	}

	/** Each row's keyColumn value mapped to its valueColumn value (1-based columns); closes the reader. */
	public Properties getProperties(int keyColumn, int valueColumn) throws SQLException {
		Properties p = new Properties();
		try {
			ResultSet rs = getResultSet();
			while (rs.next()) {
				String k = rs.getString(keyColumn);
				String v = rs.getString(valueColumn);
				if (k != null) p.setProperty(k, v == null ? "" : v);
			}
			rs.close();
		} finally {
			close();
		}
		return p;
	}

	public void close() {
		try {
			if (statement != null) statement.close();
			if (connection != null) connection.close();
		} catch (SQLException e) {
			// already closed
		}
		statement = null;
		connection = null;
	}
}
