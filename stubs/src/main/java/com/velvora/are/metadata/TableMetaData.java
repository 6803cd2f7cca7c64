/* Stand-in for the platform's table description (com.velvora.are.metadata.TableMetaData): one <table> of a metadata file; columns numbered from 1. */
package com.velvora.are.metadata;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TableMetaData {
	private final String name;
	private final List<ColumnMetaData> columns = new ArrayList<ColumnMetaData>();

	TableMetaData(Element e) {
		name = e.getAttribute("name");
		NodeList list = e.getElementsByTagName("column");
		for (int i = 0; i < list.getLength(); i++) columns.add(new ColumnMetaData((Element) list.item(i)));
	}

	public String getName() { return name; }
	public int getColumnCount() { return columns.size(); }
	public ColumnMetaData getColumn(int index) { return columns.get(index - 1); }
	public ColumnMetaData[] getColumns() { return columns.toArray(new ColumnMetaData[0]); }
}
