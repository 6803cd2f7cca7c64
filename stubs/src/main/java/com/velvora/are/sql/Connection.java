/* Stand-in for the platform's pooled connection type (com.velvora.are.sql.Connection): a JDBC connection handed out by ARE.getDBConnection. */
package com.velvora.are.sql;

public interface Connection extends java.sql.Connection {
	// a statement with :named parameters over this connection (019 PoolListener)
	default Query createQuery(String query) {
		return new Query(this, query);
	}
}
