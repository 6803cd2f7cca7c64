/* Stand-in for the platform's string and date helpers (com.velvora.are.util.StringFunction). Dates are yyyy/MM/dd. */
package com.velvora.are.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class StringFunction {
	private static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	public static String getToday() { return now("yyyy/MM/dd"); }
	public static String getNow() { return now("HH:mm:ss"); }
	public static String getTodayNow() { return now("yyyy/MM/dd HH:mm:ss"); }

	public static String replace(String source, String from, String to) {
		if (source == null || from == null || from.length() == 0) return source;
		return source.replace(from, to == null ? "" : to);
	}

	/** Value of key in a "key=value;key=value" list (also "key=value" lines), or "" when absent. */
	public static String getProfileString(String source, String key) {
		if (source == null || key == null) return "";
		for (String pair : source.split("[;\\n\\r]")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(0, eq).trim().equalsIgnoreCase(key.trim())) return pair.substring(eq + 1).trim();
		}
		return "";
	}

	/** Text between the first begin mark and the following end mark, or "". */
	public static String getXProfileString(String source, String begin, String end) {
		if (source == null) return "";
		int b = source.indexOf(begin);
		if (b < 0) return "";
		int e = source.indexOf(end, b + begin.length());
		return e < 0 ? "" : source.substring(b + begin.length(), e);
	}

	public static String getFileName(String path) {
		if (path == null) return null;
		return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
	}

	public static String[] toStringArray(String source, String separator) {
		List<String> out = new ArrayList<String>();
		if (source == null) return new String[0];
		int from = 0, at;
		while ((at = source.indexOf(separator, from)) >= 0) {
			out.add(source.substring(from, at));
			from = at + separator.length();
		}
		out.add(source.substring(from));
		return out.toArray(new String[out.size()]);
	}

	/** The index-th piece (counted from 1) of source split by separator, or "": "2026/12/14", "/", 2 gives "12". */
	public static String getSeparate(String source, String separator, int index) {
		String[] parts = toStringArray(source, separator);
		return index >= 1 && index <= parts.length ? parts[index - 1] : "";
	}

	/** Whole days from the earlier date to the later one; each may be yyyy/MM/dd or yyyy-MM-dd, a time after it is ignored. */
	public static long getQuot(String later, String earlier) {
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd");
			long ms = f.parse(later.substring(0, 10).replace('-', '/')).getTime() - f.parse(earlier.substring(0, 10).replace('-', '/')).getTime();
			return Math.round(ms / 86400000.0);
		} catch (java.text.ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static String shift(String date, int field, int amount, String pattern) {
		try {
			SimpleDateFormat f = new SimpleDateFormat(pattern);
			f.setLenient(false);
			Calendar c = Calendar.getInstance();
			c.setTime(f.parse(date));
			c.add(field, amount);
			return f.format(c.getTime());
		} catch (java.text.ParseException e) {
			throw new IllegalArgumentException("bad date: " + date, e);
		}
	}

	public static String getRelativeDate(String date, int days) {
		return shift(date, Calendar.DAY_OF_MONTH, days, "yyyy/MM/dd");
	}

	public static String getRelativeMonth(String date, int months) {
		return shift(date, Calendar.MONTH, months, "yyyy/MM/dd");
	}

	/** Shifts an account month yyyy/MM by amount units ("Month" or "Year"). */
	public static String getRelativeAccountMonth(String month, String unit, int amount) {
		return shift(month.substring(0, 7), "Year".equalsIgnoreCase(unit) ? Calendar.YEAR : Calendar.MONTH, amount, "yyyy/MM");
	}

	/** Rows of (key, value) pairs into a pool. */
	public static ASValuePool convertStringArray2ValuePool(String[][] rows) {
		ASValuePool pool = new ASValuePool();
		for (String[] row : rows) pool.setAttribute(row[0], row.length > 1 ? row[1] : null);
		return pool;
	}

	private static final String DIGITS = "零壹贰叁肆伍陆柒捌玖";
	private static final String[] UNITS = { "", "拾", "佰", "仟" };
	private static final String[] SECTIONS = { "", "万", "亿", "万亿" };

	/** An amount in capital Chinese numerals, as written on bank documents, e.g. 壹佰元整. */
	public static String numberToChinese(double amount) {
		long cents = Math.round(Math.abs(amount) * 100);
		long yuan = cents / 100;
		StringBuilder sb = new StringBuilder();
		if (yuan == 0) sb.append("零");
		int section = 0;
		boolean zero = false;
		while (yuan > 0) {
			int part = (int) (yuan % 10000);
			StringBuilder ps = new StringBuilder();
			boolean pz = false;
			for (int i = 0; i < 4 && part > 0; i++) {
				int d = part % 10;
				if (d == 0) { if (ps.length() > 0) pz = true; }
				else { ps.insert(0, (pz ? "零" : "")).insert(0, DIGITS.charAt(d) + UNITS[i]); pz = false; }
				part /= 10;
			}
			if (ps.length() > 0) { if (zero) ps.append("零"); sb.insert(0, ps + SECTIONS[section]); }
			zero = yuan % 10000 < 1000 && yuan >= 10000;
			yuan /= 10000;
			section++;
		}
		sb.append("元");
		int jiao = (int) (cents % 100 / 10), fen = (int) (cents % 10);
		if (jiao == 0 && fen == 0) sb.append("整");
		else {
			if (jiao > 0) sb.append(DIGITS.charAt(jiao)).append("角"); else sb.append("零");
			if (fen > 0) sb.append(DIGITS.charAt(fen)).append("分");
		}
		return (amount < 0 ? "负" : "") + sb;
	}

	public static String numberToChinese(String amount) {
		return numberToChinese(DataConvert.toDouble(amount));
	}

	/** Today with the given separator between year, month and day ("" gives yyyyMMdd). */
	public static String getToday(String separator) {
		String q = separator.isEmpty() ? "" : "'" + separator.replace("'", "''") + "'";
		return now("yyyy" + q + "MM" + q + "dd");
	}
}
