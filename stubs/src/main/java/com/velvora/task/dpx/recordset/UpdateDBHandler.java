/*
 * Stand-in for the platform record-set layer's database writer (com.velvora.task.dpx.recordset / are.dpx.recordset).
 * Settings (set by PRHUnit from <handler class>.<name> properties): database, table, keyColumns, commitNumber,
 * checkDBRecord, insertColumns ("*" or a list; default the record fields given a value). checkRecord says what to do with a
 * record: -1 insert, 1 update the row with the same key, 0 leave it.
 */
package com.velvora.task.dpx.recordset;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;

import com.velvora.are.ARE;

public class UpdateDBHandler implements ConcurrentHandler, Cloneable {
	protected String database;
	protected String table;
	protected String keyColumns = "";
	protected int commitNumber = 1000;
	protected boolean checkDBRecord = true;
	protected String insertColumns = "*";
	/** The stored row with the record's key, read by checkRecord; null when there is none. */
	protected Record dbRecord;
	protected java.sql.Connection connection;
	protected com.velvora.are.log.Log logger = ARE.getLog();
	private int pending = 0;

	public void setDatabase(String database) { this.database = database; }
	public void setTable(String table) { this.table = table; }
	public void setKeyColumns(String keyColumns) { this.keyColumns = keyColumns; }
	public void setCommitNumber(String commitNumber) { if (commitNumber != null && commitNumber.trim().length() > 0) this.commitNumber = Integer.parseInt(commitNumber.trim()); }
	public void setCheckDBRecord(String checkDBRecord) { this.checkDBRecord = !"false".equalsIgnoreCase(checkDBRecord); }
	public void setInsertColumns(String insertColumns) { this.insertColumns = insertColumns; }

	public void start(RecordSet rs) throws RecordSetException {
		try {
			connection = ARE.getDBConnection(database);
			connection.setAutoCommit(false);
		} catch (java.sql.SQLException e) {
			throw new RecordSetException(e);
		}
	}

	public void handleRecord(RecordSet rs, Record r) throws RecordSetException {
		dbRecord = null;
		int status = checkRecord(r);
		try {
			if (status == -1) insert(r);
			else if (status == 1) update(r);
			else return;
			if (++pending >= commitNumber) {
				connection.commit();
				pending = 0;
			}
		} catch (java.sql.SQLException e) {
			throw new RecordSetException(e);
		}
	}

	public void end(RecordSet rs) throws RecordSetException {
		try {
			if (connection != null) {
				connection.commit();
				connection.close();
			}
		} catch (java.sql.SQLException e) {
			throw new RecordSetException(e);
		} finally {
			connection = null;
		}
	}

	protected String[] keys() {
		return keyColumns.trim().length() == 0 ? new String[0] : keyColumns.trim().split("\\s*,\\s*");
	}

	/** -1 when no stored row has the record's key (or checkDBRecord is off), else 0 when match() holds, else 1. */
	protected int checkRecord(Record r) throws RecordSetException {
		if (!checkDBRecord) return -1;
		String[] keys = keys();
		StringBuffer sql = new StringBuffer("select * from ").append(table).append(" where ");
		for (int i = 0; i < keys.length; i++) sql.append(i > 0 ? " and " : "").append(keys[i]).append(" = ?");
		try {
			PreparedStatement ps = connection.prepareStatement(sql.toString());
			for (int i = 0; i < keys.length; i++) ps.setString(i + 1, value(r, keys[i]));
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				ResultSetMetaData md = rs.getMetaData();
				List<String> names = new ArrayList<String>();
				for (int i = 1; i <= md.getColumnCount(); i++) names.add(md.getColumnLabel(i));
				dbRecord = new Record(names);
				for (int i = 1; i <= md.getColumnCount(); i++) dbRecord.getField(md.getColumnLabel(i)).setValue(rs.getString(i));
			}
			ps.close();
		} catch (java.sql.SQLException e) {
			throw new RecordSetException(e);
		}
		if (dbRecord == null) return -1;
		return match(r, dbRecord) ? 0 : 1;
	}

	/** True when each record field that was given a value and that the stored row also has holds the same value (numbers by value). */
	protected boolean match(Record r, Record dbRecord) {
		for (Field f : r.getFields()) {
			Field d = dbRecord.getField(f.getName());
			if (d == null || !f.isAssigned()) continue;
			String a = f.getString(), b = d.getString();
			if (a == null || b == null) {
				if (a != b) return false;
				continue;
			}
			if (a.equals(b)) continue;
			try {
				if (new java.math.BigDecimal(a.trim()).compareTo(new java.math.BigDecimal(b.trim())) == 0) continue;
			} catch (NumberFormatException e) {
				// not numbers
			}
			return false;
		}
		return true;
	}

	private List<String> columns(Record r) {
		List<String> cols = new ArrayList<String>();
		if (insertColumns == null || insertColumns.trim().equals("*")) {
			for (Field f : r.getFields()) if (f.isAssigned()) cols.add(f.getName());
		} else {
			for (String c : insertColumns.trim().split("\\s*,\\s*")) cols.add(c);
		}
		return cols;
	}

	private static String value(Record r, String name) {
		Field f = r.getField(name);
		return f == null ? null : f.getString();
	}

	private void insert(Record r) throws java.sql.SQLException {
		List<String> cols = columns(r);
		StringBuffer sql = new StringBuffer("insert into ").append(table).append(" (");
		StringBuffer marks = new StringBuffer();
		for (int i = 0; i < cols.size(); i++) {
			sql.append(i > 0 ? "," : "").append(cols.get(i));
			marks.append(i > 0 ? ",?" : "?");
		}
		PreparedStatement ps = connection.prepareStatement(sql.append(") values (").append(marks).append(")").toString());
		for (int i = 0; i < cols.size(); i++) ps.setString(i + 1, value(r, cols.get(i)));
		ps.executeUpdate();
		ps.close();
	}

	private void update(Record r) throws java.sql.SQLException {
		List<String> cols = columns(r);
		String[] keys = keys();
		List<String> keyList = new ArrayList<String>();
		for (String k : keys) keyList.add(k.toUpperCase());
		List<String> set = new ArrayList<String>();
		for (String c : cols) if (!keyList.contains(c.toUpperCase())) set.add(c);
		StringBuffer sql = new StringBuffer("update ").append(table).append(" set ");
		for (int i = 0; i < set.size(); i++) sql.append(i > 0 ? "," : "").append(set.get(i)).append(" = ?");
		sql.append(" where ");
		for (int i = 0; i < keys.length; i++) sql.append(i > 0 ? " and " : "").append(keys[i]).append(" = ?");
		PreparedStatement ps = connection.prepareStatement(sql.toString());
		int n = 1;
		for (String c : set) ps.setString(n++, value(r, c));
		for (String k : keys) ps.setString(n++, value(r, k));
		ps.executeUpdate();
		ps.close();
	}

	public UpdateDBHandler newHandler() throws RecordSetException {
		try {
			return (UpdateDBHandler) clone();
		} catch (CloneNotSupportedException e) {
			throw new RecordSetException(e);
		}
	}

	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
