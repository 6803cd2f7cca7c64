/*
 * Stand-in for the platform's batch connection factory (com.velvora.DBConnection.DBConnection): getConn(name) opens a
 * JDBC connection to the named data source. The optional file is a settings file in etc/are.xml form whose data
 * sources are read (ARE.init) before connecting; without it the data sources of etc/are.xml are used.
 */
package com.velvora.DBConnection;

import java.sql.Connection;

import com.velvora.are.ARE;

public class DBConnection {
	public DBConnection() {
	}

	public DBConnection(String dbConfigFile) {
		if (dbConfigFile != null && dbConfigFile.trim().length() > 0) ARE.init(dbConfigFile.trim());
	}

	public Connection getConn(String name) throws Exception {
		Connection conn = ARE.getDBConnection(name);
		if (conn == null) throw new Exception("cannot connect to data source " + name);
		return conn;
	}
}
