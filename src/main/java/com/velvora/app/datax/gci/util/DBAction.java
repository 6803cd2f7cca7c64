/*
 * Runs SQL on a JDBC Connection supplied by the caller and returns rows as strings or results as
 * status codes. The update methods return 0 on success, and the single-statement ones return -1
 * when no row was affected. Any failure is rethrown as a plain Exception with a fixed message, and
 * the cause is dropped. The query methods bind each parameter as a string at positions 1 to n,
 * turn each column value into text by string concatenation, and map SQL NULL to "". No method here
 * closes the connection, commits or rolls back.
 */
package com.velvora.app.datax.gci.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class DBAction {
	
	public static final String CONNECTION_ERROR = "[CONNECTION REFUSED]";
	
	/**
	 * Binds every entry of parameters with setString, so the array length must match the number of
	 * placeholders; an empty array binds nothing, and a null array ends in the generic failure
	 * exception. An UPDATE that matches 3 rows returns 0, and one that matches none returns -1.
	 */
	public int executeUpdate(String psSQL,String[] parameters,Connection conn) throws Exception {
		PreparedStatement ps = null;
		int liReturn = -99;

		try {
			ps = conn.prepareStatement(psSQL);
			if (parameters.length > 0) {
				for (int i = 0; i < parameters.length; i++) {
					ps.setString(i + 1, parameters[i]);
				}
			}
			int count = ps.executeUpdate();
			if (count == 0) liReturn = -1;
			else liReturn = 0;
		} catch (Exception e) {
			liReturn = -1;
			throw new Exception("数据库更新操作失败");
		} finally {
			if (ps != null)
				ps.close();
		}
		return liReturn;
	}
		/**
		 * Runs the text of each buffer as its own statement, in order, on one Statement, and
		 * ignores the row counts. If one statement fails, the earlier ones have already run on the
		 * connection and the rest are skipped.
		 */
		public int executeUpdate(StringBuffer[] sbErrorSQLs,Connection conn)
			throws Exception {
		Statement sm = null;
		int liReturn = -99;
		try {
			sm = conn.createStatement();
			for (int i = 0; i < sbErrorSQLs.length; i++) {
				sm.executeUpdate(sbErrorSQLs[i].toString());
			}
			liReturn = 0;
		} catch (Exception e) {
			liReturn = -1;
			throw new Exception("数据库更新操作失败");
		} finally {
			if (sm != null)
				sm.close();
		}
		return liReturn;
	}

	/**
	 * Returns only the first row, with one string per column, or null when the query yields no
	 * rows. For example, a row (7, NULL) gives {"7", ""}. The SQL is printed to standard output
	 * first.
	 */
	public String[] executeSearch(String psSQL,String[] parameters,Connection conn) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;
		int liColumnCount = 0;
		String saResult[] = null;

		try {
			System.out.println(psSQL);
			ps = conn.prepareStatement(psSQL);
			if (parameters.length > 0) {
				for (int i = 0; i < parameters.length; i++) {
					ps.setString(i + 1, parameters[i]);
					;
				}
			}
			rs = ps.executeQuery();
			liColumnCount = rs.getMetaData().getColumnCount();
			if (rs.next()) {
				saResult = new String[liColumnCount];
				for (int liTemp = 0; liTemp < liColumnCount; liTemp++) {
					Object obj = rs.getObject(liTemp + 1);
					if (obj == null)
						saResult[liTemp] = "";
					else
						saResult[liTemp] = obj + "";
				}

			} 

		} catch (Exception e) {
			throw new Exception("数据库查询操作失败");
		} finally {
			if (ps != null)
				ps.close();
			if (rs != null)
				rs.close();
		}
		return saResult;
	}

	/**
	 * Returns every row as a [row][column] string array, or null when there are no rows. The
	 * statement is prepared as scrollable so the row count can be read before the array is sized.
	 */
	public String[][] executeSearchAll(String psSQL,String[] parameters,Connection conn) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;
		int i = 0;
		int liColumnCount = 0;
		String saResult[][] = null;
		try {
			System.out.println(psSQL);
			ps = conn.prepareStatement(psSQL, ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			for (int j = 0; j < parameters.length; j++) {
				ps.setString(j + 1, parameters[j]);
			}
			rs = ps.executeQuery();
			liColumnCount = rs.getMetaData().getColumnCount();
			int totalCount = 0;
			// count the rows, then move the cursor back before the first row
			rs.last();
			totalCount = rs.getRow();
			rs.first();
			rs.previous();
			// With 3 rows, getRow gives 3, and the loop below fills saResult[0] to saResult[2]. An
			// empty result leaves no current row, so getRow gives 0 and the method returns null
			// before any array is built.
			if(totalCount < 1){
				return null;
			}
			
			saResult = new String[totalCount][];
			while (rs.next()) {
				saResult[i] = new String[liColumnCount];
				for (int liTemp = 0; liTemp < liColumnCount; liTemp++) {
					Object obj = rs.getObject(liTemp + 1);

					if (obj == null) {
						saResult[i][liTemp] = "";
					} else {
						saResult[i][liTemp] = obj + "";
					}
				}
				i++;
			}
		} catch (Exception e) {
				throw new Exception("数据库查询操作失败");
		} finally {
			if (ps != null)
				ps.close();
			if (rs != null)
				rs.close();
		}
		return saResult;
	}

	/**
	 * Sends every string that is neither null nor empty as one batch through executeBatch. For
	 * example, {"A", "", null, "B"} submits 2 statements. It returns 0 once the batch completes
	 * and ignores the per-statement counts.
	 */
	public int executeUpdate(String[] psSQL,Connection conn) throws Exception {
		Statement sm = null;
		int liReturn = -99;
		try {
			sm = conn.createStatement();
			sm.clearBatch();
			for (int i = 0; i < psSQL.length; i++) {
				if(psSQL[i]!=null && !psSQL[i].equals("")){
					sm.addBatch(psSQL[i]);
				}
			}
			sm.executeBatch();
			liReturn = 0;
		} catch (Exception e) {
			liReturn = -1;
			throw new Exception("数据库更新操作失败");
		} finally {
			if (sm != null)
				sm.close();
		}
		return liReturn;
	}

	/**
	 * Behaves like the parameterised single-statement update with nothing to bind. A statement
	 * that reports 0 affected rows, such as DDL under JDBC, returns -1 here.
	 */
	public int executeUpdate(String psSQL,Connection conn) throws Exception {
		PreparedStatement ps = null;
		int liReturn = -99;

		try {
			ps = conn.prepareStatement(psSQL);
			int count = ps.executeUpdate();
			if (count == 0) {
				liReturn = -1;
			} else {
				liReturn = 0;
			}
		} catch (Exception e) {
			liReturn = -1;
			throw new Exception("数据库更新操作失败");
		} finally {
			if (ps != null)
				ps.close();
		}
		return liReturn;
	}

	/**
	 * Returns the first row as strings, or null when there is no row, like the parameterised
	 * search but without binding values or printing the SQL.
	 */
	public String[] executeSearch(String psSQL,Connection conn) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;
		int liColumnCount = 0;
		String saResult[] = null;

		try {
			ps = conn.prepareStatement(psSQL);
			rs = ps.executeQuery();
			liColumnCount = rs.getMetaData().getColumnCount();
			if (rs.next()) {
				saResult = new String[liColumnCount];
				for (int liTemp = 0; liTemp < liColumnCount; liTemp++) {
					Object obj = rs.getObject(liTemp + 1);
					if (obj == null) {
						saResult[liTemp] = "";
					} else {
						saResult[liTemp] = obj + "";
					}
				}
			}
		} catch (Exception e) {
			throw new Exception("数据库查询操作失败");
		} finally {
			if (ps != null)
				ps.close();
			if (rs != null)
				rs.close();
		}
		return saResult;
	}
}
