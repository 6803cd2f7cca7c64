/*
 * Stand-in for the platform's batch connection factory (com.velvora.DBConnection.DBConnection): getConn(name) opens a
 * JDBC connection to the named data source. The optional file is a settings file in etc/are.xml form whose data
 * sources are read (ARE.init) before connecting; without it the data sources of etc/are.xml are used.
 * As the bank's database driver does, Statement.executeQuery also runs an update (the timers rewrite their next run
 * time that way) and then answers an empty result.
 */
package com.velvora.DBConnection;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Statement;

import com.velvora.are.ARE;

public class DBConnection {
	public DBConnection() {
	}

	public DBConnection(String dbConfigFile) {
		if (dbConfigFile != null && dbConfigFile.trim().length() > 0) ARE.init(dbConfigFile.trim());
	}

	public Connection getConn(String name) throws Exception {
		final Connection conn = ARE.getDBConnection(name);
		if (conn == null) throw new Exception("cannot connect to data source " + name);
		return (Connection) Proxy.newProxyInstance(DBConnection.class.getClassLoader(), new Class<?>[] { Connection.class }, (p, m, args) -> {
			Object r = invoke(conn, m, args);
			return "createStatement".equals(m.getName()) ? statement(conn, (Statement) r) : r;
		});
	}

	private static Statement statement(final Connection conn, final Statement st) {
		return (Statement) Proxy.newProxyInstance(DBConnection.class.getClassLoader(), new Class<?>[] { Statement.class }, (p, m, args) -> {
			if ("executeQuery".equals(m.getName()) && args.length == 1) {
				String sql = ((String) args[0]).trim().toLowerCase();
				if (!sql.startsWith("select") && !sql.startsWith("with")) {
					st.execute((String) args[0]);
					return st.executeQuery("select 1 from dual where 1 = 0");
				}
			}
			return invoke(st, m, args);
		});
	}

	private static Object invoke(Object target, java.lang.reflect.Method m, Object[] args) throws Throwable {
		try {
			return m.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}
}
