/*
 * Part of the connection stand-in (ARE.getDBConnection and the data sources beside it): the Oracle forms of the code's
 * SQL that H2 (Oracle mode) does not read, rewritten to H2's forms before the statement reaches H2.
 * - the (+) outer join of a comma FROM list becomes LEFT JOIN ... ON, the (+) conditions of each optional table its ON;
 * - FULL JOIN, which H2 lacks, becomes a left join of each side to a one-row-a-side driver (the sides as WITH queries);
 * - date minus to_date(...) is a number of days (H2 answers an INTERVAL), printed plain as Oracle's NUMBER is (10, 10.5);
 * - a comparison written with a space inside ("< =", "> =", "! =", "< >") is the operator Oracle reads there;
 * - to_date(...) plus a quoted number of days ('1') adds the number (H2 does not add text to a date);
 * - the row generator "select ... from dual connect by rownum <= n" (or level) selects from H2's SYSTEM_RANGE(1, n);
 * - a whole number divided by a whole number ("1 / 48") is Oracle's NUMBER division, not H2's integer division;
 * - the sum of a column is taken over its values as numbers, as Oracle converts a text column there (H2 refuses to sum text);
 * SQL without these forms is handed on as it is.
 */
package com.velvora.are;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class OracleSql {
	private static final String MARK = "\u0001";
	private static final Pattern OUTER_MARK = Pattern.compile("\\(\\s*\\+\\s*\\)");
	private static final Pattern DATE_MINUS = Pattern.compile("(?i)-\\s*to_date\\s*\\(");
	private static final Pattern SPACED_COMPARISON = Pattern.compile("([<>!])\\s+=|<\\s+>");
	private static final Pattern DATE_PLUS_TEXT = Pattern.compile("(?i)(to_date\\s*\\([^()]*\\))\\s*\\+\\s*'(-?\\d+)'");
	private static final Pattern ROW_GENERATOR = Pattern.compile("(?i)\\bfrom\\s+dual\\s+connect\\s+by\\s+(rownum|level)\\s*<=");
	private static final Pattern WHOLE_DIVISION = Pattern.compile("(?<![\\w.])(\\d+\\s*)/\\s*(\\d+)(?![\\w.])");
	private static final Pattern SUM_OF_COLUMN = Pattern.compile("(?i)\\bsum\\s*\\(\\s*(\\w+(\\s*\\.\\s*\\w+)?)\\s*\\)");

	static String rewrite(String sql) {
		if (sql.indexOf('+') >= 0 && OUTER_MARK.matcher(sql).find() || FULL_JOIN.matcher(sql).find()) sql = outerJoins(sql);
		if (DATE_MINUS.matcher(sql).find()) sql = dateMinus(sql);
		if (sql.indexOf('+') >= 0) sql = DATE_PLUS_TEXT.matcher(sql).replaceAll("$1+$2");
		if (SPACED_COMPARISON.matcher(sql).find()) sql = spacedComparisons(sql);
		if (ROW_GENERATOR.matcher(sql).find()) sql = rowGenerators(sql);
		if (sql.indexOf('/') >= 0) sql = wholeDivisions(sql);
		sql = SUM_OF_COLUMN.matcher(sql).replaceAll("sum(cast($1 as numeric(38, 10)))");
		return sql;
	}

	// ---- scanning: depth of each character outside string literals, -1 inside one

	private static int[] depths(String s) {
		int[] d = new int[s.length()];
		int depth = 0;
		boolean quoted = false;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\'') {
				quoted = !quoted;
				d[i] = -1;
				continue;
			}
			if (quoted) {
				d[i] = -1;
				continue;
			}
			if (c == ')') depth--;
			d[i] = depth;
			if (c == '(') depth++;
		}
		return d;
	}

	private static int closing(String s, int[] d, int open) {
		for (int i = open + 1; i < s.length(); i++)
			if (s.charAt(i) == ')' && d[i] == d[open]) return i;
		return -1;
	}

	/** Start positions of the matches of the pattern at depth 0 of s. */
	private static List<int[]> top(String s, Pattern p) {
		int[] d = depths(s);
		List<int[]> r = new ArrayList<int[]>();
		Matcher m = p.matcher(s);
		while (m.find())
			if (d[m.start()] == 0) r.add(new int[] { m.start(), m.end() });
		return r;
	}

	// ---- the (+) outer join

	private static final Pattern SET_OP = Pattern.compile("(?i)\\b(union(\\s+all)?|intersect|minus)\\b");
	private static final Pattern SELECT = Pattern.compile("(?i)\\bselect\\b");
	private static final Pattern FROM = Pattern.compile("(?i)\\bfrom\\b");
	private static final Pattern WHERE = Pattern.compile("(?i)\\bwhere\\b");
	private static final Pattern WHERE_END = Pattern.compile("(?i)\\b(group\\s+by|order\\s+by|having|connect\\s+by|start\\s+with|for\\s+update)\\b");
	private static final Pattern AND = Pattern.compile("(?i)\\band\\b");
	private static final Pattern OR = Pattern.compile("(?i)\\bor\\b");
	private static final Pattern JOIN = Pattern.compile("(?i)\\bjoin\\b");
	private static final Pattern COMMA = Pattern.compile(",");
	private static final Pattern OPTIONAL_COLUMN = Pattern.compile("(\\w+)\\s*\\.\\s*\"?\\w+\"?\\s*" + MARK);
	private static final Pattern COLUMN = Pattern.compile("(?<![\\w.'])(\\w+)\\s*\\.\\s*\"?\\w+");

	private static String outerJoins(String sql) {
		return level(OUTER_MARK.matcher(sql).replaceAll(MARK)).replace(MARK, "(+)");
	}

	/** The nested groups first (subqueries), then the selects of this level. */
	private static String level(String s) {
		StringBuilder b = new StringBuilder();
		int[] d = depths(s);
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			if (c == '(' && d[i] == 0) {
				int end = closing(s, d, i);
				if (end < 0) return s;
				b.append('(').append(level(s.substring(i + 1, end))).append(')');
				i = end + 1;
			} else {
				b.append(c);
				i++;
			}
		}
		s = b.toString();
		if (!s.contains(MARK) && top(s, FULL_JOIN).isEmpty()) return s;
		List<int[]> selects = top(s, SELECT);
		if (selects.isEmpty()) return s;
		int start = selects.get(0)[0];
		StringBuilder out = new StringBuilder(s.substring(0, start));
		int from = start;
		for (int[] op : top(s, SET_OP)) {
			if (op[0] < start) continue;
			out.append(fullJoin(select(s.substring(from, op[0])))).append(s, op[0], op[1]);
			from = op[1];
		}
		return out.append(fullJoin(select(s.substring(from)))).toString();
	}

	/** One select of a comma FROM list whose WHERE holds (+) conditions. */
	private static String select(String s) {
		if (!s.contains(MARK)) return s;
		List<int[]> froms = top(s, FROM), wheres = top(s, WHERE);
		if (froms.isEmpty() || wheres.isEmpty()) return s;
		int fromEnd = froms.get(0)[1], whereStart = wheres.get(0)[0], whereEnd = wheres.get(0)[1];
		if (whereStart < fromEnd) return s;
		String fromList = s.substring(fromEnd, whereStart);
		if (!top(fromList, JOIN).isEmpty()) return s;
		int condEnd = s.length();
		for (int[] e : top(s, WHERE_END))
			if (e[0] > whereEnd) {
				condEnd = e[0];
				break;
			}
		String where = s.substring(whereEnd, condEnd), w = where.trim();
		if (w.startsWith("(") && closing(w, depths(w), 0) == w.length() - 1) where = " " + w.substring(1, w.length() - 1) + " ";
		if (!top(where, OR).isEmpty()) return s;

		Map<String, String> tables = new LinkedHashMap<String, String>(); // alias -> FROM item
		for (String item : split(fromList, COMMA)) {
			String t = item.trim();
			String[] words = t.split("\\s+");
			String alias = words[words.length - 1];
			if (words.length == 1) alias = alias.substring(alias.lastIndexOf('.') + 1);
			tables.put(alias.toUpperCase(), t);
		}
		Map<String, List<String>> on = new LinkedHashMap<String, List<String>>(); // optional alias -> its conditions
		Map<String, List<String>> needs = new LinkedHashMap<String, List<String>>();
		List<String> rest = new ArrayList<String>();
		for (String cond : split(where, AND)) {
			Matcher m = OPTIONAL_COLUMN.matcher(cond);
			if (!m.find()) {
				rest.add(cond.trim());
				continue;
			}
			String alias = m.group(1).toUpperCase();
			if (!tables.containsKey(alias)) return s;
			if (!on.containsKey(alias)) {
				on.put(alias, new ArrayList<String>());
				needs.put(alias, new ArrayList<String>());
			}
			on.get(alias).add(cond.replace(MARK, "").trim());
			Matcher c = COLUMN.matcher(cond);
			while (c.find()) {
				String other = c.group(1).toUpperCase();
				if (!other.equals(alias) && tables.containsKey(other)) needs.get(alias).add(other);
			}
		}
		StringBuilder joined = new StringBuilder();
		List<String> placed = new ArrayList<String>();
		for (Map.Entry<String, String> t : tables.entrySet())
			if (!on.containsKey(t.getKey())) {
				joined.append(joined.length() == 0 ? " " : " cross join ").append(t.getValue());
				placed.add(t.getKey());
			}
		while (placed.size() < tables.size()) {
			String next = null;
			for (String alias : on.keySet())
				if (!placed.contains(alias) && placed.containsAll(needs.get(alias))) {
					next = alias;
					break;
				}
			if (next == null) return s;
			joined.append(" left join ").append(tables.get(next)).append(" on ").append(String.join(" and ", on.get(next)));
			placed.add(next);
		}
		String conds = String.join(" and ", rest);
		return s.substring(0, fromEnd) + joined + " " + (conds.isEmpty() ? "" : "where " + conds + " ") + s.substring(condEnd);
	}

	// ---- FULL JOIN

	private static final Pattern FULL_JOIN = Pattern.compile("(?i)\\bfull\\s+(outer\\s+)?join\\b");
	private static final Pattern ON = Pattern.compile("(?i)\\bon\\b");
	private static final Pattern ON_END = Pattern.compile("(?i)\\b(where|group\\s+by|order\\s+by|having|connect\\s+by|start\\s+with|left|right|inner|cross|join|full)\\b");

	/**
	 * "select L from X a full join Y b on c [where w] ..." becomes "with FJ_A as (X), FJ_B as (Y) select L from (one row
	 * 'L', one row 'R') FJ left join FJ_A a on FJ = 'L' left join FJ_B b on (FJ = 'L' and c) or (FJ = 'R' and no a
	 * matches c) where (FJ = 'L' and an a row or FJ = 'R' and a b row) [and (w)] ...": the rows of a with their b
	 * (or none), then the rows of b no a matches. Binds are left in their order only: none before X, none in c.
	 */
	private static String fullJoin(String s) {
		List<int[]> joins = top(s, FULL_JOIN), froms = top(s, FROM);
		if (joins.size() != 1 || froms.isEmpty() || joins.get(0)[0] < froms.get(0)[1]) return s;
		int fromEnd = froms.get(0)[1], joinStart = joins.get(0)[0], joinEnd = joins.get(0)[1];
		String left = s.substring(fromEnd, joinStart).trim();
		if (!top(left, COMMA).isEmpty() || !top(left, JOIN).isEmpty()) return s;
		int onStart = -1, onEnd = -1, condEnd = s.length();
		for (int[] on : top(s, ON))
			if (on[0] > joinEnd) {
				onStart = on[0];
				onEnd = on[1];
				break;
			}
		if (onStart < 0) return s;
		for (int[] e : top(s, ON_END))
			if (e[0] > onEnd) {
				condEnd = e[0];
				break;
			}
		String right = s.substring(joinEnd, onStart).trim(), cond = s.substring(onEnd, condEnd).trim(), rest = s.substring(condEnd);
		if (s.substring(0, fromEnd).contains("?") || cond.contains("?")) return s;
		String[] a = side(left), b = side(right);
		String filter = "(FJ.FJ = 'L' and " + a[1] + ".FJ_ROW is not null or FJ.FJ = 'R' and " + b[1] + ".FJ_ROW is not null)";
		List<int[]> wheres = top(rest, WHERE);
		if (!wheres.isEmpty() && rest.substring(0, wheres.get(0)[0]).trim().isEmpty()) {
			int whereEnd = rest.length();
			for (int[] e : top(rest, WHERE_END))
				if (e[0] > wheres.get(0)[1]) {
					whereEnd = e[0];
					break;
				}
			rest = " where " + filter + " and (" + rest.substring(wheres.get(0)[1], whereEnd).trim() + ") " + rest.substring(whereEnd);
		} else {
			rest = " where " + filter + " " + rest;
		}
		return "with FJ_A as (select 1 as FJ_ROW, q.* from (" + a[0] + ") q), FJ_B as (select 1 as FJ_ROW, q.* from (" + b[0] + ") q) "
				+ s.substring(0, fromEnd) + " (select 'L' as FJ from dual union all select 'R' from dual) FJ left join FJ_A " + a[1]
				+ " on FJ.FJ = 'L' left join FJ_B " + b[1] + " on FJ.FJ = 'L' and (" + cond + ") or FJ.FJ = 'R' and not exists (select 1 from FJ_A "
				+ a[1] + " where " + cond + ")" + rest;
	}

	/** A FROM item "(query) alias", "table alias" or "table" as its query and its alias. */
	private static String[] side(String item) {
		String[] words = item.split("\\s+");
		String alias = words[words.length - 1];
		String body = words.length == 1 ? item : item.substring(0, item.length() - alias.length()).trim();
		if (words.length == 1) alias = alias.substring(alias.lastIndexOf('.') + 1);
		if (body.toLowerCase().endsWith(" as")) body = body.substring(0, body.length() - 3).trim();
		String query = body.startsWith("(") && body.endsWith(")") ? body.substring(1, body.length() - 1) : "select * from " + body;
		return new String[] { query, alias };
	}

	private static List<String> split(String s, Pattern p) {
		List<String> r = new ArrayList<String>();
		int from = 0;
		for (int[] m : top(s, p)) {
			if (p == AND && between(s, m[0])) continue;
			r.add(s.substring(from, m[0]));
			from = m[1];
		}
		r.add(s.substring(from));
		return r;
	}

	/** An AND that closes "between x and y" at the same depth. */
	private static boolean between(String s, int and) {
		List<int[]> b = top(s.substring(0, and), Pattern.compile("(?i)\\b(between|and)\\b"));
		return !b.isEmpty() && s.substring(b.get(b.size() - 1)[0], b.get(b.size() - 1)[1]).equalsIgnoreCase("between");
	}

	// ---- date minus date: a number of days

	private static final Pattern LEFT_WORD = Pattern.compile("(?i)(\\w+\\s*\\.\\s*)?\\w+\\s*$");

	/** "L - to_date(...)" becomes "cast((L - to_date(...)) as numeric(38, 10))" where L is a date: to_date(...), trunc(...), last_day(...), sysdate or a column. */
	private static String dateMinus(String s) {
		int from = 0;
		for (Matcher m = DATE_MINUS.matcher(s); m.find(from); m = DATE_MINUS.matcher(s)) {
			int[] d = depths(s);
			if (d[m.start()] < 0) {
				from = m.end();
				continue;
			}
			int rightEnd = closing(s, d, m.end() - 1);
			String before = s.substring(0, m.start()).replaceAll("\\s+$", "");
			int leftStart = -1;
			if (before.endsWith(")")) {
				int close = before.length() - 1, open = -1;
				for (int i = close - 1; i >= 0; i--)
					if (s.charAt(i) == '(' && d[i] == d[close]) {
						open = i;
						break;
					}
				Matcher f = open < 0 ? null : Pattern.compile("(?i)\\b(to_date|trunc|nvl|to_timestamp|last_day)\\s*$").matcher(s.substring(0, open));
				if (f != null && f.find()) leftStart = f.start();
			} else {
				Matcher w = LEFT_WORD.matcher(before);
				if (w.find() && !w.group().trim().matches("\\d+")) leftStart = w.start();
			}
			if (rightEnd < 0 || leftStart < 0) {
				from = m.end();
				continue;
			}
			String wrapped = "cast((" + s.substring(leftStart, rightEnd + 1) + ") as numeric(38, 10))";
			s = s.substring(0, leftStart) + wrapped + s.substring(rightEnd + 1);
			from = leftStart + wrapped.length();
		}
		return s;
	}

	// ---- "< =" and the like outside string literals: the operator without the space

	private static String spacedComparisons(String s) {
		int[] d = depths(s);
		StringBuilder b = new StringBuilder();
		int from = 0;
		for (Matcher m = SPACED_COMPARISON.matcher(s); m.find();)
			if (d[m.start()] >= 0) {
				b.append(s, from, m.start()).append(s.charAt(m.start())).append(s.charAt(m.end() - 1));
				from = m.end();
			}
		return b.append(s.substring(from)).toString();
	}

	// ---- "select L from dual connect by rownum <= n": rows 1 to n, ROWNUM in L their number (H2's is a BIGINT, which it
	// does not add to a date)

	private static String rowGenerators(String s) {
		for (Matcher m = ROW_GENERATOR.matcher(s); m.find(); m = ROW_GENERATOR.matcher(s)) {
			int[] d = depths(s);
			int start = m.start(), end = m.end();
			while (start > 0 && !(d[start] == d[m.start()] && s.regionMatches(true, start, "select", 0, 6))) start--;
			while (end < s.length() && (d[end] < 0 || d[end] >= d[m.start()])) end++;
			s = s.substring(0, start) + s.substring(start, m.start()).replaceAll("(?i)\\brownum\\b", "\"LEVEL\"")
					+ "from (select cast(X as int) as \"LEVEL\" from system_range(1, floor(" + s.substring(m.end(), end) + ")))" + s.substring(end);
		}
		return s;
	}

	// ---- "1 / 48" outside string literals: the divisor as a NUMBER

	private static String wholeDivisions(String s) {
		int[] d = depths(s);
		StringBuilder b = new StringBuilder();
		int from = 0;
		for (Matcher m = WHOLE_DIVISION.matcher(s); m.find();)
			if (d[m.start()] >= 0) {
				b.append(s, from, m.start()).append(m.group(1)).append("/ cast(").append(m.group(2)).append(" as number)");
				from = m.end();
			}
		return b.append(s.substring(from)).toString();
	}
}
