/* Stand-in for the platform batch engine's query producer (com.velvora.task.producer.stream.TabularReaderProducer): each row of the data source URI's query as a Record, task argument "record". */
package com.velvora.task.producer.stream;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;

import com.velvora.are.A3Exception;
import com.velvora.are.sql.DataSourceURI;
import com.velvora.are.sql.TabularReader;
import com.velvora.task.dpx.recordset.Record;
import com.velvora.task.producer.Producer;

public class TabularReaderProducer extends Producer {
	private String datasource;
	private TabularReader reader;
	private ResultSet rows;
	private List<String> names;

	public void setDatasource(String datasource) { this.datasource = datasource; }
	public String getDatasource() { return datasource; }

	public void open() throws A3Exception {
		try {
			reader = new TabularReader(new DataSourceURI(datasource));
			rows = reader.getResultSet();
			ResultSetMetaData md = rows.getMetaData();
			names = new ArrayList<String>();
			for (int i = 1; i <= md.getColumnCount(); i++) names.add(md.getColumnLabel(i));
		} catch (Exception e) {
			throw new A3Exception("cannot open " + datasource, e);
		}
	}

	protected Object nextItem() throws Exception {
		if (!rows.next()) return null;
		Record r = new Record(names);
		for (int i = 0; i < names.size(); i++) r.getField(names.get(i)).setValue(rows.getString(i + 1));
		return r;
	}

	protected String argumentName() { return "record"; }

	public void close() {
		if (reader != null) reader.close();
		reader = null;
	}
}
