package com.velvora.account.entity;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Moves the column-named fields of LoanBalance and LoanBackStatus to and from JDBC: a field
 * named like a column of the table holds that column's value.
 */
final class EntityColumns {

	private EntityColumns() {
	}

	/** Sets each field whose column the row holds; other fields keep their values. */
	static void read(Object bean, String[] columns, ResultSet rs) throws SQLException {
		ResultSetMetaData md = rs.getMetaData();
		Set<String> present = new HashSet<String>();
		for (int i = 1; i <= md.getColumnCount(); i++)
			present.add(md.getColumnLabel(i).toUpperCase());
		for (String c : columns) {
			if (!present.contains(c.toUpperCase()))
				continue;
			Field f = field(bean, c);
			try {
				if (f.getType() == double.class)
					f.setDouble(bean, rs.getDouble(c));
				else if (f.getType() == int.class)
					f.setInt(bean, rs.getInt(c));
				else
					f.set(bean, rs.getString(c));
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Binds the columns' values from index start on; returns the next free index. */
	static int bind(Object bean, String[] columns, PreparedStatement ps, int start) throws Exception {
		int i = start;
		for (String c : columns) {
			Field f = field(bean, c);
			if (f.getType() == double.class)
				ps.setDouble(i++, f.getDouble(bean));
			else if (f.getType() == int.class)
				ps.setInt(i++, f.getInt(bean));
			else
				ps.setString(i++, (String) f.get(bean));
		}
		return i;
	}

	static String insertSql(String table, String[] columns) {
		StringBuilder c = new StringBuilder(), v = new StringBuilder();
		for (String col : columns) {
			c.append(c.length() == 0 ? "" : ",").append(col);
			v.append(v.length() == 0 ? "?" : ",?");
		}
		return "insert into " + table + " (" + c + ") values (" + v + ")";
	}

	static String updateSql(String table, String[] columns, String where) {
		StringBuilder s = new StringBuilder();
		for (String col : columns)
			s.append(s.length() == 0 ? "" : ",").append(col).append("=?");
		return "update " + table + " set " + s + " where " + where;
	}

	/** The values of the columns, in their order. */
	static List<Object> values(Object bean, String[] columns) throws IllegalAccessException {
		List<Object> v = new ArrayList<Object>();
		for (String c : columns)
			v.add(field(bean, c).get(bean));
		return v;
	}

	/** Statements queued in call order; flush runs them in that order, consecutive ones of one text as one batch. */
	static final class Queue {
		private final List<String> texts = new ArrayList<String>();
		private final List<List<Object>> args = new ArrayList<List<Object>>();
		private final Map<String, PreparedStatement> statements = new HashMap<String, PreparedStatement>();

		void add(String text, List<Object> values) {
			texts.add(text);
			args.add(values);
		}

		void flush(Connection conn) throws SQLException {
			PreparedStatement last = null;
			for (int k = 0; k < texts.size(); k++) {
				PreparedStatement ps = statements.get(texts.get(k));
				if (ps == null)
					statements.put(texts.get(k), ps = conn.prepareStatement(texts.get(k)));
				if (last != null && last != ps)
					last.executeBatch();
				int i = 1;
				for (Object v : args.get(k))
					ps.setObject(i++, v);
				ps.addBatch();
				last = ps;
			}
			if (last != null)
				last.executeBatch();
			texts.clear();
			args.clear();
		}

		void close() throws SQLException {
			for (PreparedStatement ps : statements.values())
				ps.close();
			statements.clear();
			texts.clear();
			args.clear();
		}
	}

	static String list(String[] columns) {
		return String.join(",", columns);
	}

	private static Field field(Object bean, String name) {
		try {
			Field f = bean.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f;
		} catch (NoSuchFieldException e) {
			throw new IllegalStateException(e);
		}
	}
}
