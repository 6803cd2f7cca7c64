/*
 * Moves one configured table's rows into its history table and marks them in the source.
 * handleStart opens a connection with auto-commit off and calls ready. ready reads tabname,
 * bstabname, key and describe from the XML element, builds the delete, insert-select and
 * update-select SQL, prepares the delete, creates TransferPRHUnit and UpdatePRHUnit, and then
 * calls run. run deletes matching history rows, runs the insert unit and, if that succeeds, the
 * update unit. handleStart closes the statements and the connection in its finally block after run
 * returns.
 */
package com.velvora.app.pbc.pidr.transfer;

import com.velvora.app.pbc.pidr.common.DBManager;
import com.velvora.are.ARE;
import com.velvora.are.log.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TransferProcessHandler {
	private String database = "pidr";

	/**
	 * A fixed value that the delete matches against the history table's SessionID column.
	 */
	private String sessionID = "0000000000000000";

	private String curr_table = "";

	private String his_table = "";

	private String bsTable = "";

	/**
	 * Scratch buffers. Both where-clause builders clear whereCauseBuff2 before use, so calls on
	 * one instance must not overlap.
	 */
	private StringBuffer whereCauseBuff1 = new StringBuffer();

	private StringBuffer whereCauseBuff2 = new StringBuffer();

	private String delTmpSql = "";

	private String insertTmpSql = "";

	private String updateTmpSql = "";

	private String threadName = "";

	private PreparedStatement delPreparedStmt = null;

	private PreparedStatement insertPreparedStmt = null;

	private Log log = ARE.getLog();

	private TransferPRHUnit transferPRHUnit = null;

	private UpdatePRHUnit updatePRHUnit = null;

	public TransferProcessHandler() {

	}

	/**
	 * Returns false when obtaining or setting up the connection throws SQLException. SQL failures
	 * inside run are rolled back and logged there, so they still return true.
	 */
	public boolean handleStart(Node node) {
		Connection conn = null;

		try {
			conn = DBManager.getConnection();
			// Auto-commit is off so that run decides when work on conn is committed or rolled
			// back.
			conn.setAutoCommit(false);
			ready(node, this, conn);
			return true;
		} catch (SQLException e) {
			log.debug("获取数据库连接失败!");
			return false;
		} finally {
			DBManager.close(delPreparedStmt);
			DBManager.close(insertPreparedStmt);
			DBManager.close(conn);
		}
	}

	/**
	 * 迁移数据
	 */
	public final void run(Node node, Connection conn) {
		// The delete is committed on its own before the units run, so history rows are already
		// removed even if the insert unit later fails.
		log.info(((Element) node).getAttribute("tabname") + "线程开始!");

		try {
			if (delPreparedStmt != null) {
				delPreparedStmt.executeUpdate();

				conn.commit();
			}

			// The update unit runs only when the insert unit returns 1. Neither unit is given
			// conn, so the commit and rollback below cover only the work done through conn.
			if (transferPRHUnit.execute() == 1) {
				log.info(((Element) node).getAttribute("tabname") + "插入执行完成!");

				if (updatePRHUnit.execute() == 1) {
					log.info(((Element) node).getAttribute("tabname") + "更新执行完成!");
				}
			}

			conn.commit();
		} catch (SQLException e) {
			try {
				conn.rollback();
			} catch (SQLException e1) {
				log.error("事务回滚异常！", e1);
			}
			log.error(((Element) node).getAttribute("tabname") + "迁移事务异常！", e);
		}

		log.info(((Element) node).getAttribute("tabname") + "线程完成!");
	}

	/**
	 * 析构SQL
	 */
	public void ready(Node node, TransferProcessHandler transferProcessSession, Connection conn) {
		String tabName = ((Element) node).getAttribute("tabname");

		String bsTableKeyRef = "";

		bsTable = ((Element) node).getAttribute("bstabname");

		String key = ((Element) node).getAttribute("key");

		String describe = ((Element) node).getAttribute("describe");

		curr_table = tabName;

		// For example, tabname PIDR_LOAN gives his_table HPIDR_LOAN; replace changes every
		// occurrence of PIDR in the name.
		his_table = tabName.replace("PIDR", "HPIDR");

		// A table whose bstabname equals its own name is the main table; every other table is a
		// child that is filtered through it.
		boolean mainTable = bsTable.equals(curr_table);
		
		StringBuffer keyValue = new StringBuffer();
		
		// For a child, the first key column is qualified by the table name (key ID,SEQ on PIDR_X
		// gives PIDR_X.ID). This reference is then checked against PIDR_TRANSFERFILTER.
		if (!mainTable) {
			keyValue.append(tabName).append(".").append(key.split(",")[0]);
			bsTableKeyRef = keyValue.toString();
		}

		// Each builder returns prefix#where. From the duplicate result only part [1] is used; the
		// filter result gives the key expression [0] and the join clause [1].
		String whereCause = getDuplicateWhereCuase(curr_table, his_table, key);

		String relavantWhereCause = getFilterWhereCuase(curr_table, key);

		// Deletes history rows that carry sessionID and whose keys still exist in the current
		// table with a RecordFlag other than R.
		delTmpSql = "delete from " + his_table + " where SessionID = '" + sessionID + "' and exists (select 1 from "
				+ curr_table + whereCause.split("#")[1] + ")";
		
		log.info("【删除SQL语句】：【" + delTmpSql + "】");

		if (mainTable) {
			// Main table: copy added or updated rows whose concatenated key is not in
			// PIDR_TRANSFERFILTER. The exists clause joins bsTable, which here is the same table,
			// on the keys.
			insertTmpSql = "select * from " + curr_table + " where (RecordFlag='A' or RecordFlag='U')"
					+ " and not exists "
					+ "(select 1 from PIDR_TRANSFERFILTER where BusiIDSerialNo =" + relavantWhereCause.split("#")[0]
					+ ")" + " and exists (select 1 from " + bsTable + relavantWhereCause.split("#")[1] + ")";

			// Selects the key columns with a constant 'R' as RecordFlag, which UpdatePRHUnit
			// writes back to the current table.
			updateTmpSql = "select " + key + ", 'R' as RecordFlag from " + curr_table + " where (RecordFlag='A' or RecordFlag='U')"
					+ " and not exists (select 1 from PIDR_TRANSFERFILTER where BusiIDSerialNo ="
					+ relavantWhereCause.split("#")[0] + ")";
		} else {
			// indexOf on the comma-separated list matches any upper-cased name found inside it;
			// these tables also require EffStatus = '1'.
			if ("PIDR_RATE_MNSHAHODINF,PIDR_RATE_INVABROINF,PIDR_RATE_NEGINF".indexOf(curr_table.toUpperCase()) != -1){
				insertTmpSql = "select * from " + curr_table + " where (RecordFlag='A' or RecordFlag='U') and EffStatus = '1'"
				+ " and not exists "
				+ "(select 1 from PIDR_TRANSFERFILTER where BusiIDSerialNo =" + relavantWhereCause.split("#")[0]
				+ ")" + " and exists (select 1 from " + bsTable + relavantWhereCause.split("#")[1] + ")"
				+ " and not exists (select 1 from PIDR_TRANSFERFILTER where BusiIDSerialNo =" + bsTableKeyRef + ")";
			} else {
				// A child also needs a main-table row with matching keys, and its own first key
				// must not be listed in PIDR_TRANSFERFILTER.
				insertTmpSql = "select * from " + curr_table + " where (RecordFlag='A' or RecordFlag='U')"
				+ " and not exists "
				+ "(select 1 from PIDR_TRANSFERFILTER where BusiIDSerialNo =" + relavantWhereCause.split("#")[0]
				+ ")" + " and exists (select 1 from " + bsTable + relavantWhereCause.split("#")[1] + ")"
				+ " and not exists (select 1 from PIDR_TRANSFERFILTER where BusiIDSerialNo =" + bsTableKeyRef + ")";
			}
			
			updateTmpSql = "select " + key + ", 'R' as RecordFlag from " + curr_table + " where (RecordFlag='A' or RecordFlag='U')"
			+ " and not exists" + " (select 1 from PIDR_TRANSFERFILTER where BusiIDSerialNo ="
			+ relavantWhereCause.split("#")[0] + ")" + " and exists" + " (select 1 from " + bsTable
			+ relavantWhereCause.split("#")[1] + ")"
			+ " and not exists (select 1 from PIDR_TRANSFERFILTER where BusiIDSerialNo =" + bsTableKeyRef + ")";
		}
		
		log.info("【INSERT SQL语句】：【" + insertTmpSql + "】");
		log.info("【UPDATE SQL语句】：【" + updateTmpSql + "】");

		try {
			if (!" where 1=1".equals(whereCause)) { //where 1=1 无需做删除
				delPreparedStmt = conn.prepareStatement(delTmpSql);
			}

			transferPRHUnit = new TransferPRHUnit(insertTmpSql, his_table, curr_table, key, his_table + "迁移");

			updatePRHUnit = new UpdatePRHUnit(updateTmpSql, curr_table, key, curr_table + "更新updateFlag");
		} catch (SQLException e) {
			log.error("初始化【delPreparedStmt,insertPreparedStmt,updatePreparedStmt】出错!", e);
		}

		// An empty describe attribute falls back to the history table name.
		transferProcessSession.setThreadName("".equals(describe) ? his_table : describe);

		transferProcessSession.setDelPreparedStmt(delPreparedStmt);

		// run executes synchronously, so the statement prepared here is still open; handleStart
		// closes it after ready returns.
		run(node, conn);
	}

	/**
	 * 析构SQL：当前表关键字与后置表关键字相等的where条件
	 * 
	 * @param currTable
	 *            表名
	 * @param hisTable
	 *            后置表名
	 * @param keyColumns
	 *            关键字列,逗号分隔
	 * @return concat前缀#where条件
	 */
	public String getDuplicateWhereCuase(String currTable, String hisTable, String keyColumns) {
		// Example: keys A,B with hisTable HPIDR_X give " where RecordFlag != 'R' and A=HPIDR_X.A
		// and B=HPIDR_X.B". The concat prefix (2*2-2 = 2 opens) is also built, but ready reads
		// only the part after #.
		whereCauseBuff2.setLength(0);
		whereCauseBuff2.append(" where RecordFlag != 'R'");

		StringBuffer whereCause = new StringBuffer();
		
		String[] tmpKeyColumns = keyColumns.split(",");
		
		for (int i = 0; i < tmpKeyColumns.length; i++) {
			whereCauseBuff2.append(" and ").append(tmpKeyColumns[i]).append("=").append(hisTable).append(".").append(tmpKeyColumns[i]);
		}

		for (int i = 0; i < tmpKeyColumns.length * 2 - 2; i++) {		
			whereCause.append("concat(");
		}
		
		return whereCause.toString() + "#" + whereCauseBuff2.toString();
	}

	/**
	 * 析构SQL：过滤表关键字拼接表达式及关联表的where条件
	 * 
	 * @param tableName
	 *            表名
	 * @param keyColumns
	 *            关键字列,逗号分隔
	 * @return 关键字拼接表达式#where条件
	 */
	public String getFilterWhereCuase(String tableName, String keyColumns) {
		// Builds a nested concat that joins the keys with '@'. For keys A,B on T, whereCauseBuff1
		// becomes ,'@'),T.A,'@'),T.B). substring(6) drops the leading ,'@'), and two concat(
		// prefixes give concat(concat(T.A,'@'),T.B). One key gives plain T.A; three keys give four
		// opens and four closes.
		whereCauseBuff1.setLength(0);
		whereCauseBuff2.setLength(0);
		whereCauseBuff2.append(" where 1=1 ");

		StringBuffer whereCause = new StringBuffer();

		String[] tmpKeyColumns = keyColumns.split(",");
		
		for (int i = 0; i < tmpKeyColumns.length; i++) {
			if (tmpKeyColumns.length == 1){
				whereCauseBuff1.append(",'@')," + tableName).append(".").append(tmpKeyColumns[i]);
			}else{
				if (i == 0){
					whereCauseBuff1.append(",'@')," + tableName).append(".").append(tmpKeyColumns[i]);
				}else{
					whereCauseBuff1.append(",'@'),"+tableName).append(".").append(tmpKeyColumns[i]).append(")");
				}
			}
				
			
			// Part [1] becomes " where 1=1  and A=T.A and B=T.B", which ties the subquery's
			// unqualified columns to the outer table.
			whereCauseBuff2.append(" and ").append(tmpKeyColumns[i]).append("=").append(tableName).append(".").append(tmpKeyColumns[i]);
		}

		for (int i = 0; i < tmpKeyColumns.length * 2 - 2; i++) {		
			whereCause.append("concat(");
		}
		
		return whereCause.toString() + whereCauseBuff1.toString().substring(6) + "#" + whereCauseBuff2.toString();
	}

	public String getThreadName() {
		return threadName;
	}

	public void setThreadName(String name) {
		this.threadName = name;
	}

	public String getDatabase() {
		return database;
	}

	public void setDatabase(String database) {
		this.database = database;
	}

	public PreparedStatement getDelPreparedStmt() {
		return delPreparedStmt;
	}

	public void setDelPreparedStmt(PreparedStatement delPreparedStmt) {
		this.delPreparedStmt = delPreparedStmt;
	}

	public PreparedStatement getInsertPreparedStmt() {
		return insertPreparedStmt;
	}

	public void setInsertPreparedStmt(PreparedStatement insertPreparedStmt) {
		this.insertPreparedStmt = insertPreparedStmt;
	}
}
