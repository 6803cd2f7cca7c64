/*
 * Stand-in for the platform's data-source address (com.velvora.are.sql.DataSourceURI). Forms:
 * datasource:db:<ARE data source>:<sql> and datasource:ndb:<data source>:<sql>:<settings file>:<separator>, the
 * latter naming a <dataSource name= url= driver= user= password=/> in another settings file (a db address given that
 * tail, as 020 TransferPRHUnit does, ignores it).
 */
package com.velvora.are.sql;

import java.io.File;
import java.net.URISyntaxException;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.velvora.are.ARE;

public class DataSourceURI {
	private final String uri;
	private final String type;
	private final String dataSource;
	private final String sql;
	private final String file;
	private final String separator;

	public DataSourceURI(String uri) throws URISyntaxException {
		this.uri = uri;
		if (uri == null || !uri.startsWith("datasource:")) throw new URISyntaxException(String.valueOf(uri), "not a datasource URI");
		String rest = uri.substring("datasource:".length());
		int i = rest.indexOf(':');
		int j = i < 0 ? -1 : rest.indexOf(':', i + 1);
		if (j < 0) throw new URISyntaxException(uri, "expected datasource:<type>:<name>:<query>");
		type = rest.substring(0, i);
		dataSource = rest.substring(i + 1, j);
		String q = rest.substring(j + 1);
		if ("ndb".equals(type)) {
			int s = q.lastIndexOf(':');
			int f = s < 0 ? -1 : q.lastIndexOf(':', s - 1);
			if (f < 0) throw new URISyntaxException(uri, "expected datasource:ndb:<name>:<query>:<file>:<separator>");
			separator = q.substring(s + 1);
			file = q.substring(f + 1, s);
			sql = q.substring(0, f);
		} else if ("db".equals(type)) {
			// a db address may carry the ndb form's ":<settings file>:<separator>" tail; the db form has no use for it
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?s)(.*):([^:]*\\.xml):(.?)").matcher(q);
			file = null;
			separator = null;
			sql = m.matches() ? m.group(1) : q;
		} else {
			throw new URISyntaxException(uri, "unknown datasource type " + type);
		}
	}

	public String getType() { return type; }
	public String getDataSource() { return dataSource; }
	public String getQuery() { return sql; }
	public String getSeparator() { return separator; }
	public String toString() { return uri; }

	/** Opens a connection to the named data source. */
	public java.sql.Connection getConnection() throws SQLException {
		if ("db".equals(type)) {
			java.sql.Connection c = ARE.getDBConnection(dataSource);
			if (c == null) throw new SQLException("cannot connect to data source " + dataSource);
			return c;
		}
		try {
			NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(file)).getElementsByTagName("dataSource");
			for (int k = 0; k < list.getLength(); k++) {
				Element e = (Element) list.item(k);
				if (!dataSource.equals(e.getAttribute("name"))) continue;
				if (e.getAttribute("driver").length() > 0) Class.forName(e.getAttribute("driver"));
				return ARE.rewriting(DriverManager.getConnection(e.getAttribute("url"), e.getAttribute("user"), e.getAttribute("password")));
			}
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new SQLException("cannot read " + file, e);
		}
		throw new SQLException("data source " + dataSource + " not in " + file);
	}
}
