/*
 * Stand-in for the platform's runtime environment (com.velvora.are.ARE).
 * init(file) reads etc/are.xml: <property name= value=/> entries and <dataSource name= url= driver= user= password=/>
 * entries; getDBConnection(name) opens a JDBC connection to the named data source.
 */
package com.velvora.are;

import java.io.File;
import java.lang.reflect.Proxy;
import java.sql.DriverManager;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.velvora.are.log.Log;
import com.velvora.are.sql.Connection;

public class ARE {
	public static final String DEFAULT_CONFIG = "etc/are.xml";

	private static final Properties properties = new Properties();
	private static final Map<String, Properties> dataSources = new LinkedHashMap<String, Properties>();
	private static final Map<String, Log> logs = new LinkedHashMap<String, Log>();
	private static boolean initOk = false;

	public static synchronized void init() {
		init(System.getProperty("are.file", DEFAULT_CONFIG));
	}

	public static synchronized void init(String file) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(file));
			NodeList props = doc.getElementsByTagName("property");
			for (int i = 0; i < props.getLength(); i++) {
				Element e = (Element) props.item(i);
				properties.setProperty(e.getAttribute("name"), e.getAttribute("value"));
			}
			NodeList sources = doc.getElementsByTagName("dataSource");
			for (int i = 0; i < sources.getLength(); i++) {
				Element e = (Element) sources.item(i);
				Properties p = new Properties();
				for (String key : new String[] { "url", "driver", "user", "password" })
					p.setProperty(key, e.getAttribute(key));
				dataSources.put(e.getAttribute("name"), p);
			}
			initOk = true;
		} catch (Exception e) {
			throw new IllegalStateException("ARE init failed: " + file, e);
		}
	}

	public static boolean isInitOk() {
		return initOk;
	}

	private static void ensureInit() {
		if (!initOk) init();
	}

	public static Log getLog() {
		return getLog("ARE");
	}

	public static synchronized Log getLog(String name) {
		Log log = logs.get(name);
		if (log == null) {
			log = new Log(name);
			logs.put(name, log);
		}
		return log;
	}

	public static String getProperty(String name) {
		ensureInit();
		String value = System.getProperty(name);
		return value != null ? value : properties.getProperty(name);
	}

	public static String getProperty(String name, String defaultValue) {
		String value = getProperty(name);
		return value == null ? defaultValue : value;
	}

	public static void setProperty(String name, String value) {
		ensureInit();
		properties.setProperty(name, value);
	}

	public static Properties getDataSource(String name) {
		ensureInit();
		Properties p = dataSources.get(name);
		if (p == null) throw new IllegalArgumentException("data source not defined in are.xml: " + name);
		return p;
	}

	public static synchronized Connection getDBConnection(String name) throws java.sql.SQLException {
		Properties p = getDataSource(name);
		try {
			if (p.getProperty("driver").length() > 0) Class.forName(p.getProperty("driver"));
			return rewriting(open(p.getProperty("url"), p.getProperty("user"), p.getProperty("password")));
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new java.sql.SQLException("cannot connect to data source " + name, e);
		}
	}

	private static final java.util.Set<String> schemaRun = new java.util.HashSet<String>();

	/** A JDBC connection; the schema scripts an H2 URL names (INIT, its last setting) run at the JVM's first connection to that database only. */
	public static synchronized java.sql.Connection open(String url, String user, String password) throws java.sql.SQLException {
		String plain = url.indexOf(";INIT=") < 0 ? url : url.substring(0, url.indexOf(";INIT="));
		java.sql.Connection c = DriverManager.getConnection(schemaRun.contains(plain) ? plain : url, user, password);
		schemaRun.add(plain);
		return c;
	}

	/**
	 * The connection as the code's SQL reaches it: the Oracle forms H2 does not read are rewritten (typedBinds) in the
	 * SQL given to prepare*, and to a statement's execute*, executeQuery, executeUpdate and addBatch; closing it with work
	 * not committed commits that work, as Oracle's driver does (H2 would roll it back); executeQuery of a statement that is
	 * no query (an insert or update) runs it and gives an empty result set, as Oracle's driver does (H2 refuses it).
	 */
	public static Connection rewriting(final java.sql.Connection conn) {
		if (conn == null || conn instanceof Connection) return (Connection) conn;
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { Connection.class },
				(proxy, method, args) -> {
					if (method.isDefault()) return java.lang.reflect.InvocationHandler.invokeDefault(proxy, method, args); // Connection.createQuery
					if (method.getName().startsWith("prepare") && args != null && args[0] instanceof String) args[0] = typedBinds((String) args[0]);
					if ("close".equals(method.getName()) && !conn.isClosed() && !conn.getAutoCommit()) conn.commit(); // as Oracle's driver, close commits
					Object r = invoke(conn, method, args);
					return r instanceof java.sql.Statement ? rewriting((java.sql.Statement) r) : r;
				});
	}

	private static java.sql.Statement rewriting(final java.sql.Statement st) {
		Class<?> type = st instanceof java.sql.CallableStatement ? java.sql.CallableStatement.class
				: st instanceof java.sql.PreparedStatement ? java.sql.PreparedStatement.class : java.sql.Statement.class;
		return (java.sql.Statement) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> {
					if ((method.getName().startsWith("execute") || "addBatch".equals(method.getName())) && args != null && args[0] instanceof String)
						args[0] = typedBinds((String) args[0]);
					if ("executeQuery".equals(method.getName())) // as Oracle's driver: a statement that is no query runs, its result set is empty
						return (args == null ? ((java.sql.PreparedStatement) st).execute() : st.execute((String) args[0])) ? st.getResultSet()
								: javax.sql.rowset.RowSetProvider.newFactory().createCachedRowSet();
					return invoke(st, method, args);
				});
	}

	private static Object invoke(Object target, java.lang.reflect.Method method, Object[] args) throws Throwable {
		try {
			return method.invoke(target, args);
		} catch (java.lang.reflect.InvocationTargetException e) {
			throw e.getCause();
		}
	}

	// 003: metadata of a data set, from the file the property "metadata.<name>" names (read once).
	private static final Map<String, com.velvora.are.metadata.DataSourceMetaData> metaData = new LinkedHashMap<String, com.velvora.are.metadata.DataSourceMetaData>();

	public static synchronized com.velvora.are.metadata.DataSourceMetaData getMetaData(String name) {
		com.velvora.are.metadata.DataSourceMetaData m = metaData.get(name);
		if (m == null) {
			String file = getProperty("metadata." + name);
			if (file == null) throw new IllegalArgumentException("metadata not defined in are.xml: metadata." + name);
			m = new com.velvora.are.metadata.DataSourceMetaData(file);
			metaData.put(name, m);
		}
		return m;
	}

	// a logger named after a class (008/009 callers)
	public static Log getLog(Class<?> c) {
		return getLog(c.getName());
	}

	// an integer setting, the default when unset or not a number (016/019 callers)
	public static int getProperty(String name, int defaultValue) {
		try {
			return Integer.parseInt(getProperty(name).trim());
		} catch (RuntimeException e) {
			return defaultValue;
		}
	}

	// Oracle types a bind named in a select list ("select ? as PutOutNo ... from dual", as the
	// ledger merge of LedgerGeneral does); H2 cannot type it at prepare time, so such a bind is cast to text, which
	// H2 converts back where the statement uses it as a number.
	private static final java.util.regex.Pattern NAMED_BIND = java.util.regex.Pattern.compile("(?i)(?<=[(,\\s])\\?(\\s+as\\s+\\w+)");

	// Oracle's row address split "Dbms_Rowid.Rowid_Relative_Fno(t.ROWID)||Dbms_Rowid.Rowid_Block_Number(t.ROWID)", which
	// the batches take MOD of to share rows among threads, becomes H2's row number t._ROWID_ (one partition per row).
	private static final java.util.regex.Pattern ROW_ADDRESS = java.util.regex.Pattern.compile(
			"(?i)Dbms_Rowid\\.Rowid_Relative_Fno\\(\\s*(\\w+\\.)?ROWID\\s*\\)\\s*\\|\\|\\s*Dbms_Rowid\\.Rowid_Block_Number\\(\\s*(?:\\w+\\.)?ROWID\\s*\\)");

	static String typedBinds(String sql) {
		// Oracle session settings ("ALTER Session Enable Parallel Dml") have no H2 counterpart: a no-op setting instead.
		if (sql.trim().toLowerCase().startsWith("alter session")) return "SET @ALTER_SESSION = 0";
		if (sql.toLowerCase().contains("dbms_rowid")) sql = ROW_ADDRESS.matcher(sql).replaceAll("$1_ROWID_");
		sql = OracleSql.rewrite(sql);
		return sql.toLowerCase().contains("from dual") ? NAMED_BIND.matcher(sql).replaceAll("cast(? as varchar(4000))$1") : sql;
	}
}
