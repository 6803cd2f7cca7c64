/*
 * Builds SQL text for one segment (Sgmt). A comma-separated key becomes a chain of col=?
 * conditions, and the key plus the segment's column list becomes the select list. The record type
 * picks a default where clause. An init overload must run before the getters, since table,
 * selectColumns and keyClause start as null; the select and update getters then combine the key
 * conditions with whereClause. Callers fill the key placeholders through PreparedStatement, using
 * the keyValues array this builder allocates.
 */
package com.velvora.app.pbc.pidr.report.feedback;

import com.velvora.app.pbc.pidr.report.PIDRException;
import com.velvora.app.pbc.pidr.report.message.form.Sgmt;
import com.velvora.are.ARE;

import java.util.Iterator;

public class SQLBuilder {
	private String selectColumns = null;
	private String table = null;
	private String whereClause = null;
	private String keyClause = null;
	
	private String[] keyColumns = null;
	private String[] keyValues = null;
	
	/**
	 * Both properties are read once when the builder is created; taskType decides the default
	 * filter for type 0.
	 */
	private String taskType = ARE.getProperty("TaskType");
	private String FinanceCode = ARE.getProperty("FinanceCode");

	public SQLBuilder() {
		super();
	}

	/**
	 * 初始化表名、select中的字段清单、where子句以及主键
	 * 
	 * @param sgmt
	 * @param type
	 * @param where
	 * @param forCount
	 * @throws PIDRException
	 */
	public void init(Sgmt sgmt, String type, String where, boolean forCount) throws PIDRException{
		// A null or blank where selects a default. Type 0 under TaskType report filters on a fixed
		// SessionID literal. Type 0 otherwise, and types 1, 2, 4 and 9, match all rows; any other
		// type throws.
		if(where == null || "".equalsIgnoreCase(where.trim())){
			if("0".equals(type))
				if("report".equals(taskType))
					whereClause = "SessionID='0000000000000000'";
				else
					whereClause = "1 = 1";
			else if("1".equals(type))
				whereClause = "1 = 1";
			else if("2".equals(type))
				whereClause = "1 = 1";
			else if("4".equals(type))
				whereClause = "1 = 1";
			else if("9".equals(type))
				whereClause = "1 = 1";
			else{
				ARE.getLog().error("未知的信息记录类型，请查看...");
				throw new PIDRException ("未知的信息记录类型，请查看...");
			}
		}else
			whereClause = where;
		
		// buildKey runs before buildColumns so keyColumns and keyValues exist; buildColumns then
		// puts the key columns first in the select list.
		buildKey(sgmt);
		
		buildColumns(sgmt, true);
	}

	public void init(Sgmt sgmt){
		// selectColumns is reset so the list holds only the segment's own columns without the key;
		// whereClause and keyClause keep their earlier values.
		selectColumns = null;
		buildColumns(sgmt, false);
	}

	public void init(String key){
		buildKey(key);
	}

	public String getCountSQL(){
		return "SELECT count(1) FROM " + table + " WHERE " + whereClause;
	}
	
	public String getBsSelectSQL(){
		return "SELECT " + selectColumns + " FROM " + table + " WHERE " + whereClause;
	}

	/**
	 * @return 以一笔数为记录<keyClause>为主键的SQL语句
	 */
	public String getSelectSQL(){
		String sql = null;
		
		// whereClause is null only when the four-argument init never ran. Example: key A,B, column
		// C and where 1 = 1 give SELECT A,B,C FROM T WHERE A=? AND B=? AND 1 = 1.
		if(whereClause == null)
			sql = "SELECT " + selectColumns + " FROM " + table + " WHERE " + keyClause;
		else
			sql = "SELECT " + selectColumns + " FROM " + table + " WHERE " + keyClause + " AND " + whereClause;
		
		return sql;
	}
	
	public String getUpdateSQLSessionid() {
		String sql = null;
		// Placeholder 1 is the new session id, so key values bind from index 2 on.
		if(whereClause == null) {
			//更新Sessionid的条件：主键值，Sessionid = 00000000000000
			sql = "update " + table + " SET Sessionid = ?  where " + keyClause + " and Sessionid = '00000000000000'";
		}else {
			//有where子句
			sql = "update " + table + " SET Sessionid = ?  where " + keyClause + " AND " + whereClause + " and Sessionid = '00000000000000'";
		}
		return sql;
	}
	/**
	 * @param table
	 * @param sessionId
	 * @return 以一笔数为记录<keyClause>为主键的SQL语句
	 */
	public String getUpdateSQL(String table, String sessionId){
		// Single quotes are doubled because the id is inlined, e.g. a'b becomes a''b; a null id
		// yields SessionID='null'. Because nothing else is a placeholder, key values bind from
		// index 1.
		String safeSessionId = sessionId == null ? null : sessionId.replace("'", "''");
		return "UPDATE " + table + " SET SessionID='" + safeSessionId + "' WHERE " + keyClause + (whereClause == null ? "" : " AND " + whereClause);
	}

	/**
	 * @param table
	 * @param flagColumn key，作为每条数据的唯一标识
	 * @return 以flagColumn中各字段为条件的SQL语句
	 */
	public String getDelFlagSQL(String table, String flagColumn){
		boolean first = true;
		StringBuffer whereByColumn = new StringBuffer();

		// Each comma-separated name becomes name=?, e.g. A,B gives WHERE A=? AND B=?; one value
		// per column must be bound in that order.
		String[] columns = flagColumn.split(",");
		for(String column : columns){
			if(first)
				first = false;
			else
				whereByColumn.append(" AND ");
			whereByColumn.append(column).append("=?");
		}
		
		return "UPDATE " + table + " SET RecordFlag='X' WHERE " 
			+ whereByColumn.toString();
	}
	
	
	/**
	 * @return 主键字段名
	 */
	public String[] getKeyColumns() {
		return keyColumns;
	}
	
	/**
	 * @return 主键值
	 */
	public String[] getKeyValues() {
		// The field itself is returned, so values a caller writes into it are the ones
		// SessionIdHandler.executeUpdate() binds.
		return keyValues;
	}

	/**
	 * 
	 * @param sgmt
	 */
	private void buildKey(Sgmt sgmt){
		keyColumns = sgmt.getKey().split(",");
		for(String column : keyColumns){
			// keyClause is only appended to, never reset, so a second buildKey call adds a second
			// copy of the conditions. keyValues gets one null slot per key column for callers to
			// fill.
			if(keyClause == null)
				keyClause = column + "=?";
			else
				keyClause += " AND " + column + "=?";
		}
		//预留空间，通过PreparedStatement来赋值
		keyValues = new String[keyColumns.length];
	}
	
	/**
	 * 
	 * @param key
	 */
	private void buildKey(String key){
		keyColumns = key.split(",");
		for(String column : keyColumns){
			if(keyClause == null)
				keyClause = column + "=?";
			else
				keyClause += " AND " + column + "=?";
		}
		//预留空间，通过PreparedStatement来赋值
		keyValues = new String[keyColumns.length];
	}

	/**
	 * 
	 * @param sgmt
	 * @param select 是否在字段清单中加入主键字段
	 */
	private void buildColumns(Sgmt sgmt, boolean select){
		if(select){
			String key = sgmt.getKey();
			// The key string is added whole, e.g. key A,B with columns C,D gives A,B,C,D.
			if(selectColumns == null)
				selectColumns = key;
			else
				selectColumns += "," + key;
		}
		
		Iterator itColumn = sgmt.getColumnIter();
		while(itColumn.hasNext()){
			if(selectColumns == null)
				selectColumns = (String)itColumn.next();
			else
				selectColumns += "," + (String)itColumn.next();
		}
		// table is overwritten on each call, so the last segment passed wins.
		table = sgmt.getTable();
	}
}
