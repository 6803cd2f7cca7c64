/* Stand-in for the platform record-set layer's provider (com.velvora.task.dpx.recordset): each row of the query at property dataSource becomes a record. */
package com.velvora.task.dpx.recordset;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

import com.velvora.are.sql.DataSourceURI;

public class DefaultDataSourceProvider {
	private String dataSource;
	private java.sql.Connection connection;
	private ResultSet rows;

	public void setDataSource(String dataSource) { this.dataSource = dataSource; }

	public void open() throws RecordSetException {
		try {
			DataSourceURI uri = new DataSourceURI(dataSource);
			connection = uri.getConnection();
			Statement st = connection.createStatement();
			rows = st.executeQuery(uri.getQuery());
		} catch (Exception e) {
			close();
			throw new RecordSetException("cannot open data source " + dataSource, e);
		}
	}

	/** The next row copied into a new record of the set by column name, or null at the end. */
	public Record next(RecordSet set) throws RecordSetException {
		try {
			if (!rows.next()) return null;
			Record r = set.newRecord();
			ResultSetMetaData md = rows.getMetaData();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				Field f = r.getField(md.getColumnLabel(i));
				if (f != null) f.setValue(rows.getString(i));
			}
			return r;
		} catch (java.sql.SQLException e) {
			throw new RecordSetException(e);
		}
	}

	public void close() {
		try {
			if (connection != null) connection.close();
		} catch (java.sql.SQLException e) {
			// already closed
		}
		connection = null;
	}
}
