/* Stand-in for the web platform's serial-number helper (com.velvora.awe.util.DBKeyHelp): hands on to the project's DBFunction. */
package com.velvora.awe.util;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;

public class DBKeyHelp {
	public static void setDataSource(String dataSourceName) {
		DBFunction.sDataSource = dataSourceName;
	}

	public static String getSerialNo(String table, String column) throws Exception {
		return DBFunction.getSerialNo(table, column, null);
	}

	public static String getSerialNo(String table, String column, Transaction Sqlca) throws Exception {
		return DBFunction.getSerialNo(table, column, Sqlca);
	}

	public static String getSerialNo(String table, String column, String prefix, Transaction Sqlca) throws Exception {
		return DBFunction.getSerialNo(table, column, prefix, Sqlca);
	}

	public static String getSerialNo(String table, String column, String dateFormat, String numberFormat, java.util.Date date, Transaction Sqlca) throws Exception {
		return DBFunction.getSerialNo(table, column, dateFormat, numberFormat, date, Sqlca);
	}

	/** a unique serial number not tied to a table (007 bizlets). */
	public static String getSerialNo() {
		return java.util.UUID.randomUUID().toString().replace("-", "");
	}

	/** the serial of table.column among the rows matching where, dated and counted (007 UserLog). */
	public static String getSerialNo(String table, String column, String where, String dateFormat, String numberFormat, java.util.Date date, Transaction Sqlca) throws Exception {
		return DBFunction.getSerialNo(table, column, where, dateFormat, numberFormat, date, Sqlca);
	}
}
