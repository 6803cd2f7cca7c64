/*
 * Stand-in for the platform's key generator (com.velvora.are.sql.tools.DBKeyUtil): the next serial number of a
 * column, "<date in dateFormat><number in numberFormat>", one more than the largest stored with that date prefix.
 */
package com.velvora.are.sql.tools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.velvora.are.A3Exception;
import com.velvora.are.ARE;

public class DBKeyUtil {
	public static synchronized String getSerialNo(String table, String column, String dateFormat, String numberFormat, int step) throws A3Exception {
		String prefix = new SimpleDateFormat(dateFormat).format(new Date());
		try (Connection c = ARE.getDBConnection(ARE.getProperty("DataSource", "als"));
				PreparedStatement ps = c.prepareStatement("select max(" + column + ") from " + table + " where " + column + " like ? and length(" + column + ") = ?")) {
			ps.setString(1, prefix + "%");
			ps.setInt(2, prefix.length() + numberFormat.length());
			long next = step;
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next() && rs.getString(1) != null) next = Long.parseLong(rs.getString(1).substring(prefix.length())) + step;
			}
			return prefix + new DecimalFormat(numberFormat).format(next);
		} catch (Exception e) {
			throw new A3Exception("cannot make serial number of " + table + "." + column, e);
		}
	}

	// a random UUID, and a time-based serial unique in this process (013/016/019/021 call these)
	private static long last = 0;

	public static String getUUID() {
		return java.util.UUID.randomUUID().toString();
	}

	public static synchronized String getSerialNo() {
		long now = System.currentTimeMillis() * 1000;
		last = Math.max(now, last + 1);
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(last / 1000)) + String.format("%03d", last % 1000);
	}

	// 019 ReportProcessHandler: the next serial number kept for a table's column, yyyyMMdd + 8 digits,
	// counted in OBJECT_MAXSN (each call takes a new one; the count starts again each day) and past the largest number of
	// the day the column already holds, so a number written by other code is never handed out
	public static synchronized String getSerialNo(String table, String column) throws A3Exception {
		String prefix = new SimpleDateFormat("yyyyMMdd").format(new Date());
		try (Connection c = ARE.getDBConnection(ARE.getProperty("DataSource", "als"));
				PreparedStatement ps = c.prepareStatement("select MaxSerialNo from OBJECT_MAXSN where TableName=? and ColumnName=?")) {
			ps.setString(1, table);
			ps.setString(2, column);
			String last = null;
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) last = rs.getString(1);
			}
			long next = last != null && last.startsWith(prefix) ? Long.parseLong(last.substring(prefix.length())) + 1 : 1;
			try (PreparedStatement held = c.prepareStatement("select max(" + column + ") from " + table + " where " + column + " like ? and length(" + column + ") = ?")) {
				held.setString(1, prefix + "%");
				held.setInt(2, prefix.length() + 8);
				try (ResultSet rs = held.executeQuery()) {
					String max = rs.next() ? rs.getString(1) : null;
					if (max != null && max.substring(prefix.length()).matches("\\d+")) next = Math.max(next, Long.parseLong(max.substring(prefix.length())) + 1);
				}
			}
			String serial = prefix + new DecimalFormat("00000000").format(next);
			try (PreparedStatement up = c.prepareStatement(last == null
					? "insert into OBJECT_MAXSN (MaxSerialNo, TableName, ColumnName) values (?,?,?)"
					: "update OBJECT_MAXSN set MaxSerialNo=? where TableName=? and ColumnName=?")) {
				up.setString(1, serial);
				up.setString(2, table);
				up.setString(3, column);
				up.executeUpdate();
			}
			return serial;
		} catch (Exception e) {
			throw new A3Exception("cannot make serial number of " + table + "." + column, e);
		}
	}
}
