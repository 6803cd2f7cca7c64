/* Stand-in for the platform's connection manager (com.velvora.are.sql.ConnectionManager): data sources by their are.xml name. */
package com.velvora.are.sql;

import java.sql.DriverManager;
import java.util.Properties;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DriverManagerDataSource;

import com.velvora.are.ARE;

public class ConnectionManager {
	public static DataSource getDataSource(String name) {
		Properties p = ARE.getDataSource(name);
		DriverManagerDataSource ds = new DriverManagerDataSource(p.getProperty("url"), p.getProperty("user"), p.getProperty("password")) {
			@Override
			protected java.sql.Connection getConnectionFromDriverManager(String url, Properties props) throws java.sql.SQLException {
				return ARE.rewriting(super.getConnectionFromDriverManager(url, props)); // the SQL rewritten as ARE's connections do
			}
		};
		if (p.getProperty("driver").length() > 0) ds.setDriverClassName(p.getProperty("driver"));
		return ds;
	}

	/** Connections are opened one at a time: H2 runs the schema scripts (INIT) as each one opens. */
	public static Transaction getTransaction(DataSource ds) throws Exception {
		synchronized (ARE.class) {
			return new Transaction(ds.getConnection());
		}
	}

	public static java.sql.Connection getConnection(String url, String driver, String user, String password) throws Exception {
		Class.forName(driver);
		return ARE.rewriting(DriverManager.getConnection(url, user, password));
	}

	public static Transaction getTransaction(String url, String driver, String user, String password) throws Exception {
		return new Transaction(getConnection(url, driver, user, password));
	}

	/** a connection of the data source (007 quartz AmarConnectionProvider). */
	public static java.sql.Connection getConnection(DataSource ds) throws Exception {
		return ds.getConnection();
	}
}
