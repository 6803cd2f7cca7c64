/*
 * Template for units that load one delimited data file. execute opens the database connection and
 * the code tables, and reads the file through H2's CSVREAD in a private in-memory database. It
 * then calls prepare, processRow once per row with fileResultSet positioned on that row, and
 * postProcess. It returns 1 on success and 2 when a GCIException or SQLException escapes, closing
 * both connections in finally.
 */
package com.velvora.app.datax.gci.units;

import com.velvora.app.datax.gci.GCIException;
import com.velvora.are.ARE;
import com.velvora.are.sql.DataSourceURI;
import com.velvora.are.sql.TabularReader;
import com.velvora.are.task.ExecuteUnit;

import org.h2.util.StringUtils;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

/**
 * 数据文件导入单元的模板：打开数据目录(dataFolder)下的数据文件，prepare()后逐行调用processRow()，最后postProcess()。
 * 数据文件为带字段名首行的分隔文本，由H2的CSVREAD按JDBC结果集读取。
 * <p>单元属性：database 数据库连接名（单元缺省取目标的）；dataFile 数据文件名（缺省为单元名.dat）；separator 字段分隔符（缺省|）；
 * encoding 文件编码（缺省GBK）；commitRecord 批量提交记录数（缺省1000）；CODE_TABLE_xxx 编码转换表的数据源URI。
 */
public abstract class AbstractFileImport extends ExecuteUnit {
	public static final String PROPERTY_DATABASE = "database";
	public static final String PROPERTY_CODE_TABLE_PREFIX = "CODE_TABLE_";

	protected Connection connection = null;
	protected ResultSet fileResultSet = null;
	private Connection fileConnection = null;
	protected int commitRecord = 1000;
	protected HashMap codeTable = new HashMap();

	protected abstract void prepare() throws GCIException;

	protected abstract void processRow() throws GCIException;

	protected abstract void postProcess() throws GCIException;

	public int execute() {
		String database = getProperty(PROPERTY_DATABASE);
		// The unit's own database property wins; an empty or missing one falls back to the
		// target's.
		if (database == null || database.equals("")) database = getTarget().getProperty(PROPERTY_DATABASE);
		// Example: with dataFolder data/, unit name LOAN and no dataFile, the file is
		// data/LOAN.dat.
		File file = new File(getTarget().getTask().getProperty("dataFolder", "data/"), getProperty("dataFile", getName() + ".dat"));
		commitRecord = getProperty("commitRecord", 1000);
		try {
			connection = ARE.getDBConnection(database);
			initCodeTable();
			// An unnamed in-memory H2 URL opens a fresh database private to this connection, which
			// is gone once the connection closes.
			fileConnection = DriverManager.getConnection("jdbc:h2:mem:");
			// CSVREAD takes no parameters: the file name and options go in as quoted literals
			fileResultSet = fileConnection.createStatement().executeQuery("select * from csvread("
					+ StringUtils.quoteStringSQL(file.getPath()) + ", null, " + StringUtils.quoteStringSQL("charset="
					+ getProperty("encoding", "GBK") + " fieldSeparator=" + getProperty("separator", "|")) + ")");
			// Runs after connection and codeTable are ready and before any row is read.
			prepare();
			int rows = 0;
			// processRow reads the current row; if it advanced fileResultSet itself, rows would be
			// skipped.
			while (fileResultSet.next()) {
				processRow();
				rows++;
			}
			postProcess();
			logger.info(getName() + " imported " + rows + " rows from " + file);
			return 1;
		} catch (GCIException e) {
			logger.error(e.getMessage(), e);
			return 2;
		} catch (SQLException e) {
			logger.error("import error: " + file, e);
			return 2;
		} finally {
			try {
				if (fileConnection != null) fileConnection.close();
				if (connection != null) connection.close();
			} catch (SQLException e) {
				logger.warn(e);
			}
			connection = null;
			fileConnection = null;
		}
	}

	private void initCodeTable() {
		// Rebuilt on each execute. A table whose source fails to load is logged and skipped, and
		// its values then pass through getMappedValue unchanged.
		codeTable = new HashMap();
		Enumeration e = extendProperties.keys();
		while (e.hasMoreElements()) {
			String prop = (String) e.nextElement();
			if (!prop.startsWith(PROPERTY_CODE_TABLE_PREFIX)) continue;
			try {
				Properties p = new TabularReader(new DataSourceURI(extendProperties.getProperty(prop))).getProperties(1, 2);
				// The key drops the prefix and is upper-cased: CODE_TABLE_sex becomes SEX, so
				// getMappedValue("Sex", "1") uses that table.
				codeTable.put(prop.substring(PROPERTY_CODE_TABLE_PREFIX.length()).toUpperCase(), p);
			} catch (Exception ex) {
				logger.warn("Initialize code table error: " + prop, ex);
			}
		}
	}

	/** 编码转换：找不到转换表或转换值时返回原值；colName或originalValue为null时返回null */
	public String getMappedValue(String colName, String originalValue) {
		if (colName == null || originalValue == null) return null;
		Properties p = (Properties) codeTable.get(colName.toUpperCase());
		if (p == null) return originalValue;
		// A value missing from the table comes back as is, e.g. "9" when the table maps only "1"
		// and "2".
		return p.getProperty(originalValue, originalValue);
	}
}
