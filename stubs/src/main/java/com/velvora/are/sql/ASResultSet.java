/* Stand-in for the platform's result set (com.velvora.are.sql.ASResultSet): reads a JDBC result set, columns by index or name. */
package com.velvora.are.sql;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

public class ASResultSet {
	private final ResultSet rs;
	private int rowCount = -1;

	public ASResultSet(ResultSet rs) {
		this.rs = rs;
	}

	public ResultSet getResultSet() { return rs; }
	public boolean next() throws SQLException { return rs.next(); }
	public Statement getStatement() throws SQLException { return rs.getStatement(); }
	public ResultSetMetaData getMetaData() throws SQLException { return rs.getMetaData(); }
	public int getColumnCount() throws SQLException { return rs.getMetaData().getColumnCount(); }
	public String getColumnName(int i) throws SQLException { return rs.getMetaData().getColumnName(i); }
	public int getColumnType(int i) throws SQLException { return rs.getMetaData().getColumnType(i); }
	public int getRow() throws SQLException { return rs.getRow(); }
	public boolean wasNull() throws SQLException { return rs.wasNull(); }

	public void close() throws SQLException {
		if (rs.isClosed()) return;
		Statement st = rs.getStatement();
		rs.close();
		if (st != null) st.close();
	}

	/** Number of rows, counted by a scrollable statement (see Transaction), else by rows read so far. */
	public int getRowCount() throws SQLException {
		if (rowCount < 0) {
			if (rs.getType() == ResultSet.TYPE_FORWARD_ONLY) return rs.getRow();
			int here = rs.getRow();
			rs.last();
			rowCount = rs.getRow();
			if (here == 0) rs.beforeFirst(); else rs.absolute(here);
		}
		return rowCount;
	}

	public String getString(int i) throws SQLException { return rs.getString(i); }
	public String getString(String col) throws SQLException { return rs.getString(col); }
	public String getStringValue(int i) throws SQLException { return rs.getString(i); }
	public String getStringValue(String col) throws SQLException { return rs.getString(col); }
	public double getDouble(int i) throws SQLException { return rs.getDouble(i); }
	public double getDouble(String col) throws SQLException { return rs.getDouble(col); }
	public int getInt(int i) throws SQLException { return rs.getInt(i); }
	public int getInt(String col) throws SQLException { return rs.getInt(col); }
	public long getLong(int i) throws SQLException { return rs.getLong(i); }
	public long getLong(String col) throws SQLException { return rs.getLong(col); }
	public BigDecimal getBigDecimal(int i) throws SQLException { return rs.getBigDecimal(i); }
	public BigDecimal getBigDecimal(String col) throws SQLException { return rs.getBigDecimal(col); }
	public Object getObject(int i) throws SQLException { return rs.getObject(i); }
	public Object getObject(String col) throws SQLException { return rs.getObject(col); }
	public java.sql.Date getDate(int i) throws SQLException { return rs.getDate(i); }
	public java.sql.Date getDate(String col) throws SQLException { return rs.getDate(col); }
}
