/*
 * Stand-in for the platform's named-parameter statement (com.velvora.are.sql.Query), made by Connection.createQuery:
 * SQL with :name parameters, bound by name (dates as timestamps) and run over the connection's JDBC.
 */
package com.velvora.are.sql;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Query {
	private static final Pattern PARAMETER = Pattern.compile("'[^']*'|:(\\w+)");
	private final java.sql.Connection connection;
	private final String sql;
	private final List<String> names = new ArrayList<String>();
	private final Map<String, Object> values = new HashMap<String, Object>();
	private PreparedStatement statement;

	public Query(java.sql.Connection connection, String query) {
		this.connection = connection;
		StringBuffer sb = new StringBuffer();
		Matcher m = PARAMETER.matcher(query);
		while (m.find()) {
			if (m.group(1) == null) continue;
			names.add(m.group(1));
			m.appendReplacement(sb, "?");
		}
		m.appendTail(sb);
		this.sql = sb.toString();
	}

	public Query setParameter(String name, Object value) {
		values.put(name, value instanceof java.util.Date && !(value instanceof java.sql.Date) && !(value instanceof java.sql.Timestamp)
				? new java.sql.Timestamp(((java.util.Date) value).getTime()) : value);
		return this;
	}

	public int executeUpdate() throws SQLException {
		close();
		statement = connection.prepareStatement(sql);
		for (int i = 0; i < names.size(); i++) statement.setObject(i + 1, values.get(names.get(i)));
		return statement.executeUpdate();
	}

	public void close() throws SQLException {
		if (statement != null) statement.close();
		statement = null;
	}
}
