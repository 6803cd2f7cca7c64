/* Stand-in for the platform record-set layer's record set (com.velvora.task.dpx.recordset / are.dpx.recordset): the field layout of a query. */
package com.velvora.task.dpx.recordset;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import com.velvora.are.sql.DataSourceURI;

public class RecordSet {
	private final List<String> names = new ArrayList<String>();

	/** Takes the column names of the data source URI's query. */
	public RecordSet(String dataSourceURI) throws RecordSetException {
		try {
			DataSourceURI uri = new DataSourceURI(dataSourceURI);
			java.sql.Connection c = uri.getConnection();
			try {
				Statement st = c.createStatement();
				st.setMaxRows(1);
				ResultSet rs = st.executeQuery(uri.getQuery());
				ResultSetMetaData md = rs.getMetaData();
				for (int i = 1; i <= md.getColumnCount(); i++) names.add(md.getColumnLabel(i));
				st.close();
			} finally {
				c.close();
			}
		} catch (Exception e) {
			throw new RecordSetException("cannot read record layout of " + dataSourceURI, e);
		}
	}

	public List<String> getFieldNames() { return names; }
	public Record newRecord() { return new Record(names); }
}
