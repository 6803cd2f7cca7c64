/*
 * Stand-in for the platform's table-mapped data-object manager (com.velvora.are.jbo.impl.BizObjectTableMapper).
 * The class jbo.<pkg>.TABLE maps to table TABLE; its columns and key come from the database's metadata.
 * JBO-QL is turned into SQL: "O" is the class's table (also after a comma in a FROM list), "jbo.x.T" another class's
 * table, ":name" a parameter (names ignore case); a bare own column in a join's select list is O's; a statement
 * without select/from/update/delete is the where clause of "select O.* from O".
 */
package com.velvora.are.jbo.impl;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectManager;
import com.velvora.are.jbo.BizObjectQuery;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.jbo.QueryResult;
import com.velvora.are.lang.DataElement;

public class BizObjectTableMapper implements BizObjectManager {
	private static final Map<String, String[][]> META = new ConcurrentHashMap<String, String[][]>();
	private static final Pattern CLASS_NAME = Pattern.compile("\\bjbo\\.(?:\\w+\\.)*(\\w+)");
	private static final Pattern MAIN_ALIAS = Pattern.compile("(?i)\\b(from|update|into)\\s+O\\b(?!\\s*\\.)");
	private static final Pattern LISTED_ALIAS = Pattern.compile("(?i),\\s*O\\b(?!\\s*\\.)");
	private static final Pattern SELECT_LIST = Pattern.compile("(?is)^(select\\s+(?:distinct\\s+)?)(.*?)(\\s+from\\s+)(.*)$");
	private static final Pattern BARE_ITEM = Pattern.compile("(?i)^(\\s*)(\\w+)(\\s+(?:as\\s+)?\\w+)?\\s*$");

	private final String className;
	private final String table;
	private JBOTransaction transaction;

	public BizObjectTableMapper(String className) {
		this.className = className;
		this.table = className.substring(className.lastIndexOf('.') + 1);
	}

	public String getManagedClassName() {
		return className;
	}

	public String getTable() {
		return table;
	}

	public void setTransaction(JBOTransaction tx) {
		this.transaction = tx;
	}

	public JBOTransaction getTransaction() {
		return transaction;
	}

	/** Runs work on the joined transaction's connection, else on its own auto-committed one. */
	public interface Work<T> {
		T run(Connection c) throws SQLException, JBOException;
	}

	public <T> T execute(Work<T> work) throws JBOException {
		try {
			if (transaction != null) return work.run(transaction.getConnection());
			Connection c = com.velvora.are.ARE.getDBConnection(JBOTransaction.dataSourceName());
			if (c == null) throw new JBOException("cannot connect to data source " + JBOTransaction.dataSourceName());
			try {
				return work.run(c);
			} finally {
				c.close();
			}
		} catch (SQLException e) {
			throw new JBOException(className + ": " + e.getMessage(), e);
		}
	}

	/** [0]: column names, [1]: key column names. */
	private String[][] meta() throws JBOException {
		String[][] m = META.get(table);
		if (m != null) return m;
		m = execute(c -> {
			DatabaseMetaData md = c.getMetaData();
			List<String> cols = new ArrayList<String>();
			List<String> keys = new ArrayList<String>();
			String t = table.toUpperCase();
			try (ResultSet rs = md.getColumns(null, null, t, null)) {
				while (rs.next()) if (!cols.contains(rs.getString("COLUMN_NAME"))) cols.add(rs.getString("COLUMN_NAME"));
			}
			try (ResultSet rs = md.getPrimaryKeys(null, null, t)) {
				while (rs.next()) keys.add(rs.getString("COLUMN_NAME"));
			}
			if (cols.isEmpty()) throw new JBOException("no table " + table + " for class " + className);
			return new String[][] { cols.toArray(new String[0]), keys.toArray(new String[0]) };
		});
		META.put(table, m);
		return m;
	}

	public String[] getAttributeNames() throws JBOException {
		return meta()[0];
	}

	public String[] getKeyAttributes() throws JBOException {
		return meta()[1];
	}

	public BizObject newObject() throws JBOException {
		StateBizObject bo = new StateBizObject(className);
		for (String c : getAttributeNames()) bo.setAttributeValue(c, null);
		return bo;
	}

	public BizObject getObject(Object... keys) throws JBOException {
		String[] k = getKeyAttributes();
		if (k.length == 0 || k.length != keys.length) throw new JBOException(className + ": key of " + k.length + " attributes, " + keys.length + " values given");
		StringBuilder where = new StringBuilder();
		BizObjectQuery q = null;
		for (int i = 0; i < k.length; i++) where.append(i == 0 ? "" : " and ").append(k[i]).append("=:").append(k[i]);
		q = createQuery(where.toString());
		for (int i = 0; i < k.length; i++) q.setParameter(k[i], keys[i]);
		return q.getSingleResult(false);
	}

	public void saveObject(BizObject bo) throws JBOException {
		String[] cols = getAttributeNames();
		String[] keys = getKeyAttributes();
		List<String> names = new ArrayList<String>();
		List<Object> values = new ArrayList<Object>();
		for (String c : cols) {
			DataElement e = bo.getAttribute(c);
			if (e != null) {
				names.add(c);
				values.add(e.getValue());
			}
		}
		if (bo.getState() == StateBizObject.STATE_NEW && keys.length == 1 && (bo.getValue(keys[0]) == null || "".equals(bo.getValue(keys[0])))) {
			bo.setAttributeValue(keys[0], nextSerialNo(keys[0]));
			int i = names.indexOf(keys[0]);
			if (i < 0) {
				names.add(keys[0]);
				values.add(bo.getValue(keys[0]));
			} else values.set(i, bo.getValue(keys[0]));
		}
		StringBuilder sql = new StringBuilder();
		if (bo.getState() == StateBizObject.STATE_NEW) {
			sql.append("insert into ").append(table).append(" (").append(String.join(",", names)).append(") values (");
			for (int i = 0; i < names.size(); i++) sql.append(i == 0 ? "?" : ",?");
			sql.append(")");
		} else {
			if (keys.length == 0) throw new JBOException(className + ": table " + table + " has no key to update by");
			sql.append("update ").append(table).append(" set ");
			for (int i = 0; i < names.size(); i++) sql.append(i == 0 ? "" : ",").append(names.get(i)).append("=?");
			sql.append(" where ");
			for (int i = 0; i < keys.length; i++) {
				sql.append(i == 0 ? "" : " and ").append(keys[i]).append("=?");
				Object original = bo instanceof StateBizObject ? ((StateBizObject) bo).getOriginalValue(keys[i]) : null;
				values.add(original != null ? original : bo.getValue(keys[i]));
			}
		}
		if (update(sql.toString(), values) == 0) throw new JBOException(className + ": no row to update for " + bo);
		if (bo instanceof StateBizObject) ((StateBizObject) bo).markStored();
		else bo.setState(StateBizObject.STATE_ORIGINAL);
	}

	/** A new object's empty single key: yyyyMMdd and an 8-digit number, one more than the largest of the day (same connection). */
	private String nextSerialNo(String key) throws JBOException {
		String prefix = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
		return execute(c -> {
			try (PreparedStatement ps = c.prepareStatement("select max(" + key + ") from " + table + " where " + key + " like ? and length(" + key + ") = 16")) {
				ps.setString(1, prefix + "%");
				try (ResultSet rs = ps.executeQuery()) {
					long next = rs.next() && rs.getString(1) != null ? Long.parseLong(rs.getString(1).substring(8)) + 1 : 1;
					return prefix + String.format("%08d", next);
				}
			}
		});
	}

	public void deleteObject(BizObject bo) throws JBOException {
		String[] keys = getKeyAttributes();
		if (keys.length == 0) throw new JBOException(className + ": table " + table + " has no key to delete by");
		StringBuilder sql = new StringBuilder("delete from ").append(table).append(" where ");
		List<Object> values = new ArrayList<Object>();
		for (int i = 0; i < keys.length; i++) {
			sql.append(i == 0 ? "" : " and ").append(keys[i]).append("=?");
			values.add(bo.getValue(keys[i]));
		}
		update(sql.toString(), values);
		bo.setState(StateBizObject.STATE_DELETED);
	}

	int update(String sql, List<Object> values) throws JBOException {
		return execute(c -> {
			try (PreparedStatement ps = c.prepareStatement(sql)) {
				for (int i = 0; i < values.size(); i++) ps.setObject(i + 1, values.get(i));
				return ps.executeUpdate();
			}
		});
	}

	public BizObjectQuery createQuery(String query) throws JBOException {
		return new Query(query);
	}

	/** JBO-QL to SQL; names receives the parameter names in order. */
	public String toSql(String ql, List<String> names) throws JBOException {
		String s = CLASS_NAME.matcher(ql.trim()).replaceAll("$1");
		String lower = s.toLowerCase();
		if (lower.startsWith("from ")) s = "select O.* " + s;
		else if (lower.startsWith("order by") || lower.isEmpty()) s = "select O.* from O " + s;
		else if (!(lower.startsWith("select ") || lower.startsWith("update ") || lower.startsWith("delete ") || lower.startsWith("insert ")))
			s = "select O.* from O where " + s;
		s = MAIN_ALIAS.matcher(s).replaceAll("$1 " + table + " O");
		s = LISTED_ALIAS.matcher(s).replaceAll(", " + table + " O");
		s = qualifyOwnColumns(s);
		StringBuilder out = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (ch == '\'') quoted = !quoted;
			if (!quoted && ch == ':' && i + 1 < s.length() && Character.isJavaIdentifierStart(s.charAt(i + 1))) {
				int j = i + 1;
				while (j < s.length() && Character.isJavaIdentifierPart(s.charAt(j))) j++;
				names.add(s.substring(i + 1, j));
				out.append('?');
				i = j - 1;
			} else out.append(ch);
		}
		return out.toString();
	}

	/** In a select over more tables than the own one, a bare own column in the select list is O's. */
	private String qualifyOwnColumns(String s) throws JBOException {
		Matcher m = SELECT_LIST.matcher(s);
		if (!m.matches() || !m.group(4).matches("(?is)[^()]*?(,|\\bjoin\\b).*")) return s;
		List<String> cols = java.util.Arrays.asList(getAttributeNames());
		StringBuilder list = new StringBuilder();
		for (String item : m.group(2).split(",", -1)) {
			Matcher b = BARE_ITEM.matcher(item);
			if (list.length() > 0) list.append(',');
			if (b.matches() && cols.contains(b.group(2).toUpperCase())) list.append(b.group(1)).append("O.").append(b.group(2)).append(b.group(3) == null ? "" : b.group(3));
			else list.append(item);
		}
		return m.group(1) + list + m.group(3) + m.group(4);
	}

	/** A query on this manager's table. */
	public class Query implements BizObjectQuery {
		private final String ql;
		private final List<DataElement> parameters = new ArrayList<DataElement>();
		private int first = 0;
		private int max = 0;

		Query(String ql) {
			this.ql = ql;
		}

		public BizObjectQuery setParameter(String name, Object value) {
			if (value instanceof DataElement) value = ((DataElement) value).getValue();
			for (DataElement p : parameters)
				if (p.getName().equalsIgnoreCase(name)) {
					p.setValue(value);
					return this;
				}
			parameters.add(new DataElement(name, value));
			return this;
		}

		public BizObjectQuery setParameter(String name, String value) { return setParameter(name, (Object) value); }
		public BizObjectQuery setParameter(String name, int value) { return setParameter(name, (Object) value); }
		public BizObjectQuery setParameter(String name, long value) { return setParameter(name, (Object) value); }
		public BizObjectQuery setParameter(String name, double value) { return setParameter(name, (Object) value); }

		public BizObjectQuery setFirstResult(int first) {
			this.first = first;
			return this;
		}

		public BizObjectQuery setMaxResults(int max) {
			this.max = max;
			return this;
		}

		private PreparedStatement prepare(Connection c, String sql, List<String> names) throws SQLException, JBOException {
			PreparedStatement ps = c.prepareStatement(sql);
			for (int i = 0; i < names.size(); i++) {
				DataElement p = null;
				for (DataElement d : parameters) if (d.getName().equalsIgnoreCase(names.get(i))) p = d;
				if (p == null) {
					ps.close();
					throw new JBOException(className + ": parameter :" + names.get(i) + " not set in " + ql);
				}
				ps.setObject(i + 1, p.getValue());
			}
			return ps;
		}

		public List<BizObject> getResultList(boolean forUpdate) throws JBOException {
			List<String> names = new ArrayList<String>();
			String sql = toSql(ql, names);
			final QueryResult result = new QueryResult();
			execute(c -> {
				try (PreparedStatement ps = prepare(c, sql, names); ResultSet rs = ps.executeQuery()) {
					ResultSetMetaData md = rs.getMetaData();
					int row = 0;
					while (rs.next()) {
						if (row++ < first) continue;
						if (max > 0 && result.size() >= max) continue;
						StateBizObject bo = new StateBizObject(className);
						for (int i = 1; i <= md.getColumnCount(); i++) bo.setAttributeValue(md.getColumnLabel(i), rs.getObject(i));
						bo.markStored();
						result.add(bo);
					}
					result.setTotalCount(row);
				}
				return null;
			});
			return result;
		}

		public BizObject getSingleResult(boolean forUpdate) throws JBOException {
			List<BizObject> l = getResultList(forUpdate);
			return l.isEmpty() ? null : l.get(0);
		}

		public int executeUpdate() throws JBOException {
			List<String> names = new ArrayList<String>();
			String sql = toSql(ql, names);
			return execute(c -> {
				try (PreparedStatement ps = prepare(c, sql, names)) {
					return ps.executeUpdate();
				}
			});
		}

		/** The number of rows the query selects. */
		public int getTotalCount() throws JBOException {
			List<String> names = new ArrayList<String>();
			String sql = toSql(ql, names);
			Matcher m = Pattern.compile("(?is)\\s+order\\s+by\\s+[^)]*$").matcher(sql);
			if (m.find()) sql = sql.substring(0, m.start());
			String count = "select count(*) from (" + sql + ") JBO_COUNT";
			return execute(c -> {
				try (PreparedStatement ps = prepare(c, count, names); ResultSet rs = ps.executeQuery()) {
					rs.next();
					return rs.getInt(1);
				}
			});
		}
	}
}
