/*
 * Stand-in for the platform's metadata of one data set (com.velvora.are.metadata): the tables of the metadata file that
 * the ARE property "metadata.<name>" names, in the form <metadata><table name=><column name= label= type= displaySize= precision= scale= format=/></table></metadata>.
 */
package com.velvora.are.metadata;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DataSourceMetaData {
	private final Map<String, TableMetaData> tables = new LinkedHashMap<String, TableMetaData>();

	public DataSourceMetaData(String file) {
		try {
			NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(file)).getElementsByTagName("table");
			for (int i = 0; i < list.getLength(); i++) {
				TableMetaData t = new TableMetaData((Element) list.item(i));
				tables.put(t.getName(), t);
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot read metadata file " + file, e);
		}
	}

	/** Null when the table is not described. */
	public TableMetaData getTable(String name) {
		return tables.get(name);
	}
}
