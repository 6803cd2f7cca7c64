package com.velvora.p2p.interfac;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;

import java.sql.Connection;
import java.util.Date;

/**
 * Serial numbers of the P2P tables: prefix + the platform's date-and-counter serial of table.column.
 */
public class GenSerialNo {

	public static String getSerialNoByCon(String prefix, String table, String column, String dateFormat,
			String numberFormat, Date date, Connection conn) throws Exception {
		return prefix + DBFunction.getSerialNo(table, column, dateFormat, numberFormat, date, new Transaction(conn));
	}
}
