package com.velvora.p2p.interfac;

import com.velvora.are.sql.Transaction;
import com.velvora.awe.Configure;
import com.velvora.message.Field;
import com.velvora.message.Message;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helpers of the interface transactions: message fields, statement parameters, dates and the connection.
 */
public class InterfaceHelper {

	/** adds to msg a field of class fieldClass named name holding value. */
	public static void addField(Message msg, String name, Object value, Class fieldClass) throws Exception {
		Field field = (Field) fieldClass.getDeclaredConstructor().newInstance();
		field.setName(name);
		field.setValue(value);
		msg.setField(name, field);
	}

	/** the text with the five XML special characters written as entities. */
	public static String escapeXMLEntities(String text) {
		if (text == null) return null;
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/** sets values as the statement's parameters 1..n. */
	public static void setPreparedStatement(PreparedStatement ps, Object... values) throws Exception {
		for (int i = 0; values != null && i < values.length; i++) {
			ps.setObject(i + 1, values[i]);
		}
	}

	/** column 1 of the first row of sql with values, or null. */
	public static String getFirstStringValue(Connection conn, String sql, Object[] values) throws Exception {
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			setPreparedStatement(ps, values);
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} finally {
			ps.close();
		}
	}

	/** a connection of the data source named by the "DataSource" setting, committed by the caller. */
	public static Connection getDBConnection() throws Exception {
		Connection conn = new Transaction(Configure.getInstance().getConfigure("DataSource")).getConnection();
		conn.setAutoCommit(false);
		return conn;
	}

	/** today as yyyy{sep}MM{sep}dd. */
	public static String getToday(String sep) {
		return new SimpleDateFormat("yyyy" + sep + "MM" + sep + "dd").format(new Date());
	}

	/** now as HH{sep}mm{sep}ss. */
	public static String getNow(String sep) {
		return new SimpleDateFormat("HH" + sep + "mm" + sep + "ss").format(new Date());
	}

	public static boolean isNotNull(String value) {
		return value != null && value.trim().length() > 0;
	}

	public static boolean isInArray(String value, String[] array) {
		for (String s : array) {
			if (s.equals(value)) return true;
		}
		return false;
	}
}
