/*
 * Stand-in for the platform's database transaction (com.velvora.are.sql.Transaction, also named
 * com.velvora.awe.util.Transaction by some callers): runs the SQL it is given over its JDBC connection.
 */
package com.velvora.are.sql;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import com.velvora.are.ARE;
import com.velvora.awe.util.SqlObject;

public class Transaction {
	public java.sql.Connection conn;

	public Transaction(java.sql.Connection conn) {
		this.conn = conn;
	}

	/** One unit of work on a new connection of the data source: autocommit off, ended by commit() or rollback(). */
	public Transaction(String dataSourceName) {
		this(connect(dataSourceName));
		try {
			conn.setAutoCommit(false);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	public java.sql.Connection getConnection() {
		return conn;
	}

	/** An update answers its row count; a query, run as Oracle's driver runs it, the number of rows it selects. */
	public int executeSQL(String sql) throws Exception {
		Statement st = conn.createStatement();
		try {
			if (!st.execute(sql)) return st.getUpdateCount();
			int rows = 0;
			for (ResultSet rs = st.getResultSet(); rs.next();) rows++;
			return rows;
		} finally {
			st.close();
		}
	}

	public int executeSQL(SqlObject so) throws Exception {
		PreparedStatement ps = so.prepare(conn);
		try {
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	public int executeSQL2(String sql) throws Exception {
		return executeSQL(sql);
	}

	public ASResultSet getASResultSet(String sql) throws Exception {
		Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		return new ASResultSet(st.executeQuery(sql));
	}

	public ASResultSet getASResultSet(SqlObject so) throws Exception {
		return new ASResultSet(so.prepare(conn).executeQuery());
	}

	public ASResultSet getASResultSet2(String sql) throws Exception {
		return getASResultSet(sql);
	}

	public ASResultSet getResultSet(String sql) throws Exception {
		return getASResultSet(sql);
	}

	public ASResultSet getResultSet(SqlObject so) throws Exception {
		return getASResultSet(so);
	}

	/** The older form: the JDBC result set itself (its one caller, InsertSecondOrderProcess, reads it as java.sql.ResultSet). */
	public ResultSet getResultSet2Old(String sql) throws Exception {
		return getASResultSet(sql).getResultSet();
	}

	/** First column of the first row, or null when there is no row. */
	public String getString(String sql) throws Exception {
		return firstValue(getASResultSet(sql));
	}

	public String getString(SqlObject so) throws Exception {
		return firstValue(getASResultSet(so));
	}

	private static String firstValue(ASResultSet rs) throws SQLException {
		try {
			return rs.next() ? rs.getString(1) : null;
		} finally {
			rs.close();
		}
	}

	public Double getDouble(String sql) throws Exception {
		String s = getString(sql);
		return s == null ? null : Double.valueOf(s);
	}

	public Double getDouble(SqlObject so) throws Exception {
		String s = getString(so);
		return s == null ? null : Double.valueOf(s);
	}

	public String[][] getStringMatrix(String sql) throws Exception {
		return matrix(getASResultSet(sql));
	}

	public String[][] getStringMatrix(SqlObject so) throws Exception {
		return matrix(getASResultSet(so));
	}

	private static String[][] matrix(ASResultSet rs) throws SQLException {
		try {
			int cols = rs.getColumnCount();
			List<String[]> rows = new ArrayList<String[]>();
			while (rs.next()) {
				String[] row = new String[cols];
				for (int i = 0; i < cols; i++) row[i] = rs.getString(i + 1);
				rows.add(row);
			}
			return rows.toArray(new String[rows.size()][]);
		} finally {
			rs.close();
		}
	}

	/** First column of every row. */
	public String[] getStringArray(String sql) throws Exception {
		String[][] m = getStringMatrix(sql);
		String[] out = new String[m.length];
		for (int i = 0; i < m.length; i++) out[i] = m[i][0];
		return out;
	}

	public void commit() throws java.sql.SQLException {
		if (!conn.getAutoCommit()) conn.commit();
	}

	public void rollback() throws java.sql.SQLException {
		if (!conn.getAutoCommit()) conn.rollback();
	}

	/** Ends the unit of work: what was not committed is rolled back (closing the bare connection would commit it). */
	public void disConnect() throws Exception {
		if (conn != null && !conn.isClosed() && !conn.getAutoCommit()) conn.rollback();
		if (conn != null && !conn.isClosed()) conn.close();
	}

	/** the DBChange setting (a code-page conversion mode of the platform's SQL layer), set by callers; not used here. */
	public static int iChange = 0;

	private static java.sql.Connection connect(String dataSourceName) {
		try {
			return ARE.getDBConnection(dataSourceName);
		} catch (java.sql.SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	// a Transaction on the JBO transaction's connection, so both see and commit the same work (008 ExampleModel)
	public static Transaction createTransaction(com.velvora.are.jbo.JBOTransaction tx) throws com.velvora.are.jbo.JBOException {
		return new Transaction(tx.getConnection());
	}
}
