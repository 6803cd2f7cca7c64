/*
 * Stand-in for the platform's data-object transaction (com.velvora.are.jbo.JBOTransaction): one JDBC connection
 * (auto-commit off) to the data source the ARE property "DataSource" names, shared by the managers joined to it.
 * NO_TRANSACTION (null) makes each call run on its own auto-committed connection.
 */
package com.velvora.are.jbo;

import java.sql.Connection;
import java.sql.SQLException;

import com.velvora.are.ARE;

public class JBOTransaction {
	public static final JBOTransaction NO_TRANSACTION = null;

	private Connection connection;

	/** The data source the JBO layer uses: the ARE property DataSource, else "als". */
	public static String dataSourceName() {
		return ARE.getProperty("DataSource", "als");
	}

	static Connection openConnection() throws JBOException {
		try {
			return ARE.getDBConnection(dataSourceName());
		} catch (java.sql.SQLException e) {
			throw new JBOException("cannot connect to data source " + dataSourceName(), e);
		}
	}

	public synchronized Connection getConnection() throws JBOException {
		try {
			if (connection == null || connection.isClosed()) {
				connection = openConnection();
				connection.setAutoCommit(false);
			}
			return connection;
		} catch (SQLException e) {
			throw new JBOException(e);
		}
	}

	/** Makes the manager's work run in this transaction. */
	public void join(BizObjectManager manager) throws JBOException {
		manager.setTransaction(this);
	}

	public void commit() throws JBOException {
		end(true);
	}

	public void rollback() throws JBOException {
		end(false);
	}

	private void end(boolean commit) throws JBOException {
		if (connection == null) return;
		try {
			if (commit) connection.commit();
			else connection.rollback();
			connection.close();
		} catch (SQLException e) {
			throw new JBOException(e);
		} finally {
			connection = null;
		}
	}
}
