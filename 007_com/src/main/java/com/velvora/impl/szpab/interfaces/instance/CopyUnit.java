/*
 * Builds SQL text from two-column arrays in which each row pairs a column name with a value
 * expression, and fills "#...#" placeholders in such text. Each format method joins the [0]
 * entries into one comma list and the [1] entries into another. It then wraps the two lists as an
 * UPDATE, an INSERT...SELECT or an INSERT...VALUES. pretreatConstant and ReplaceAll do the literal
 * substitution.
 */
package com.velvora.impl.szpab.interfaces.instance;

public class CopyUnit {

	/**
	 * Column [0] names the columns set in toTable and column [1] the expressions selected from
	 * fromTable; both where strings are pasted in verbatim, so any WHERE keyword must be part of
	 * them.
	 */
	public final String formatUpdate(String[][] column_ARR, String fromTable,
			String toTable, String sFromWhereSql, String sToWhereSql) {
		String sReturnSql = "";
		String From = "";
		String To = "";
		for (int i = 0; i < column_ARR.length; i++) {
			From += "," + column_ARR[i][0];
			To += "," + column_ARR[i][1];
		}
		// Drops the leading comma added by the loop; with an empty array both lists stay empty.
		if (From.length() > 1) {
			From = From.substring(1);
		}
		if (To.length() > 1) {
			To = To.substring(1);
		}
		sReturnSql = "update " + toTable + " set (" + From + ")=( select "
				+ To + " from " + fromTable + " " + sFromWhereSql + ") "
				+ sToWhereSql;
		return sReturnSql;
	}

	public final String formatInsert(String[][] column_ARR, String fromTable,
			String toTable, String sWhereSql) {
		String sReturnSql = "";
		String From = "";
		String To = "";
		for (int i = 0; i < column_ARR.length; i++) {
			From += "," + column_ARR[i][0];
			To += "," + column_ARR[i][1];
		}
		if (From.length() > 1) {
			From = From.substring(1);
		}
		if (To.length() > 1) {
			To = To.substring(1);
		}
		sReturnSql = "INSERT INTO " + toTable + "(" + From + ") select " + To
				+ " from " + fromTable + " " + sWhereSql;
		return sReturnSql;

	}

	public final String formatInsert(String[][] column_ARR, String insertTable) {
		String sReturnSql = "";
		String From = "";
		String To = "";
		for (int i = 0; i < column_ARR.length; i++) {
			From += "," + column_ARR[i][0];
			To += "," + column_ARR[i][1];
		}
		if (From.length() > 1) {
			From = From.substring(1);
		}
		if (To.length() > 1) {
			To = To.substring(1);
		}
		sReturnSql = "INSERT INTO " + insertTable + " (" + From
				+ ") values (" + To + " )";
		return sReturnSql;

	}

	/**
	 * Replaces each key sConstant[i][0] in array order and doubles single quotes in the value, so
	 * O'Neil inside '#CustomerName#' becomes 'O''Neil'; a null value deletes the key. sExpression
	 * must be non-null because trim runs first.
	 */
	public final String pretreatConstant(String sExpression,
			String[][] sConstant) throws Exception {
		sExpression = sExpression.trim();
		for (int i = 0; i < sConstant.length; i++) {
			if (sConstant[i][1] != null) {
				sExpression = ReplaceAll(sExpression, sConstant[i][0],
						sConstant[i][1].replace("'", "''"));
			} else {
				sExpression = ReplaceAll(sExpression, sConstant[i][0], "");
			}
		}
		return sExpression;
	}

	/**
	 * Literal replacement with no regex; if any argument is null, s1 comes back unchanged.
	 */
	public final String ReplaceAll(String s1, String s2, String s3) {
		if (s1 == null || s2 == null || s3 == null) {
			return s1;
		}
		int pos = s1.indexOf(s2);
		while (pos > -1) {
			s1 = s1.substring(0, pos) + s3
					+ s1.substring(pos + s2.length());
			// The search resumes after the inserted text, so s3 is never rescanned: "aa" with s2
			// "a" and s3 "aa" gives "aaaa" and stops.
			pos = s1.indexOf(s2, pos + s3.length());
		}
		return s1;
	}

}
