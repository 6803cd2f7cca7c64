/* Stand-in for the platform's SQL-with-named-parameters object (com.velvora.awe.util.SqlObject): ":name" marks a parameter. */
package com.velvora.awe.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SqlObject {
	private static final Pattern PARAM = Pattern.compile("'[^']*'|:([A-Za-z_][A-Za-z0-9_]*)");

	private final String sql;
	private final Map<String, Object> parameters = new HashMap<String, Object>();

	public SqlObject(String sql) {
		this.sql = sql;
	}

	public SqlObject setParameter(String name, Object value) {
		parameters.put(name.toUpperCase(), value);
		return this;
	}

	public SqlObject setParameter(String name, int value) {
		return setParameter(name, Integer.valueOf(value));
	}

	public SqlObject setParameter(String name, double value) {
		return setParameter(name, Double.valueOf(value));
	}

	public String getOriginalSql() {
		return sql;
	}

	/** Prepares the statement, with each :name replaced by ? and bound to its value. */
	public PreparedStatement prepare(Connection conn) throws SQLException {
		StringBuffer jdbcSql = new StringBuffer();
		List<Object> values = new ArrayList<Object>();
		Matcher m = PARAM.matcher(sql);
		while (m.find()) {
			if (m.group(1) == null) {
				m.appendReplacement(jdbcSql, Matcher.quoteReplacement(m.group()));
				continue;
			}
			String name = m.group(1).toUpperCase();
			if (!parameters.containsKey(name)) throw new SQLException("parameter not set: " + m.group(1) + " in " + sql);
			values.add(parameters.get(name));
			m.appendReplacement(jdbcSql, "?");
		}
		m.appendTail(jdbcSql);
		PreparedStatement ps = conn.prepareStatement(jdbcSql.toString());
		for (int i = 0; i < values.size(); i++) {
			Object v = values.get(i);
			if (v instanceof java.util.Date && !(v instanceof java.sql.Date) && !(v instanceof java.sql.Timestamp))
				v = new java.sql.Timestamp(((java.util.Date) v).getTime());
			ps.setObject(i + 1, v);
		}
		return ps;
	}

	public String toString() {
		return sql + " " + parameters;
	}
}
