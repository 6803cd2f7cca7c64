/*
 * Assembles SQL text for reading report segments and stamping their SessionID, using state kept
 * between calls: a where clause chosen by batch event, a key condition with one placeholder per
 * key column, a comma-joined select list and a table name. The six-argument init prepares a head
 * segment, init(String) builds only the key condition, and init(Sgmt) replaces columns and table
 * while keeping the key and where clause. The getters concatenate whatever these calls left
 * behind, so their output depends on which init calls ran and in what order. Key values stay as ?
 * placeholders; every other value is written into the text.
 */
package com.velvora.app.pbc.pidr.report.message.db;

import com.velvora.app.pbc.pidr.report.PIDRException;
import com.velvora.app.pbc.pidr.report.message.form.Sgmt;
import com.velvora.are.ARE;

import java.util.Iterator;

/**
 * 模块描述: 用于处理构造SQL
 */
public class SQLBuilder {
	private String selectColumns = null;
	private String table = null;
	private String whereClause = null;
	private String keyClause = null;
	/**
	 * Alternate key condition that getSelectSQL prefers over keyClause for segments whose name
	 * ends in _1 or _2.
	 */
	private String spKsyClause = null;
	private String[] keyColumns = null;
	/**
	 * Sized to the key column count and never filled in this class; getKeyValues hands out this
	 * same array.
	 */
	private String[] keyValues = null;
	/**
	 * taskType and IsFlag are read from the configured properties TaskType and Is_Flag when the
	 * builder is created.
	 */
	private String taskType = ARE.getProperty("TaskType");
	private String FinanceCode = ""; //机构码
	private String IsFlag = ARE.getProperty("Is_Flag");
	public SQLBuilder() {
		
	}
	/**
	 * 方法: 初始化SQL构造器
	 * 描述: 用于初始化头段
	 * 参数: infRecType->信息段类型
	 * 参数: sgmt->信息段
	 * 参数: event->批量事件
	 * 参数: fileName->报文名称
	 * 参数: sign->是否追加
	 * 参数: FinanceCode->机构码
	 */
	public void init(String infRecType, Sgmt sgmt, String event, String fileName, boolean sign,String FinanceCode) throws PIDRException {
		this.FinanceCode = FinanceCode;
		// Event "0" depends on TaskType being "report" and on the record type starting with "6".
		// Events "1" to "5" all filter on the record type. Event "9", and "0" outside report mode,
		// match every row. Any other code throws PIDRException.
		if ("0".equals(event)) {		// 0-当日生效
			if("report".equals(taskType)){
				if("6".equals( infRecType.substring(0, 1))){
					whereClause = "InfRecType='" + infRecType + "' and SessionID='" + "0000000000000000" + "'";
				}else{
					whereClause = "SessionID='" + "0000000000000000" + "'";
				}
			} else {
				whereClause = "1 = 1";
			}
		} else if ("1".equals(event)) {// 1-需要立即处理生效
			whereClause = "InfRecType='" + infRecType + "' and SessionID='" + "00000000000000" + "'";
		} else if ("2".equals(event)) {// 2-客户合并
			whereClause = "InfRecType='" + infRecType + "' and SessionID='" + "00000000000000" + "'";
		} else if ("3".equals(event)) {
			whereClause = "InfRecType='" + infRecType + "' and SessionID='" + "00000000000000" + "'";
		}else if ("4".equals(event)) {
			whereClause = "InfRecType='" + infRecType + "' and SessionID='" + "00000000000000" + "'";
		}else if ("5".equals(event)) {// 5-个体客户
			whereClause = "InfRecType='" + infRecType + "' and SessionID='" + "00000000000000" + "'";
		}else if ("9".equals(event)) {// 9- 客户更正
			whereClause = "1 = 1";
		} else {
			ARE.getLog().error("未知的信息记录类型，请查看...");
			throw new PIDRException("未知的信息记录类型，请查看...");
		}
		
		// When Is_Flag is "2", this filter is added to every event's clause and keeps only rows
		// whose manager org belongs to the given finance code.
		if("2".equals(IsFlag)) {		// 按机构码过滤管户机构
			whereClause += " and ManagerOrgID in (select OrgID from Org_Info where BankID = '" + FinanceCode + "')";
		}
		
		// buildColumns runs with sign true, so the select list starts with the key columns and
		// then lists the segment's columns.
		this.buildKey(sgmt);
		this.buildColumns(sgmt, true);
	}
	
	/**
	 * 方法: 初始化SQL构造器
	 * 描述: 用于初始化子段
	 * 参数: sgmt->信息段
	 */
	public void init(Sgmt sgmt) {
		// Clearing the list stops columns from building up across segments; the key and where
		// clauses are left as they were.
		this.selectColumns = null;
		this.buildColumns(sgmt, false);
	}
	
	/**
	 * 方法: 初始化SQL构造器
	 * 描述: 用于初始化主键
	 * 参数: keyStr->主键字符串
	 */
	public void init(String keyStr) {
		this.buildKey(keyStr);
	}

	/** 
	 * 方法: 获取Count记录数查询SQL
	 * 返回: Count记录数查询SQL
	 */
	public String getCountSQL() {
		return "SELECT count(1) FROM " + this.table + " WHERE " + this.whereClause;
	}
	
	public String getBsSelectSQL() {
		return "SELECT " + this.selectColumns + " FROM " + this.table + " WHERE " + this.whereClause;
	}
	
	/** 
	 * 方法: 获取待更正段查询SQL语句
	 * 返回: 待更正段查询SQL语句
	 */	
	public String getSelectSQL() {
		// With key "A=?", columns "A,B", table T and where clause W, this gives "SELECT A,B FROM T
		// WHERE A=? AND W".
		String SelectSql = null;
		String key = null;
		if( spKsyClause == null){
			key = this.keyClause;
		}else{
			key = this.spKsyClause;
		}
		if(this.whereClause == null){
			SelectSql = "SELECT " + this.selectColumns + " FROM " + this.table + " WHERE " + key;
		}else{
			SelectSql = "SELECT " + this.selectColumns + " FROM " + this.table + " WHERE " + key + " AND " + this.whereClause;
		}
		
		return SelectSql;
	}
	
	/** 
	 * 方法: 获取更新SQL语句
	 * 适用: 用于批量修改SessionID
	 * 返回: 更新SQL语句
	 */	
	public String getUpdateSQLSessionid() {
		String SelectSql = null;
		
		if(this.whereClause == null){
			// Parameter 1 is the new session id, followed by one parameter for each key column in
			// key order.
			SelectSql = "update " + this.table + " SET Sessionid = ?  where " + this.keyClause  + " and Sessionid = '" + "00000000000000" + "'";
		}else{
			SelectSql = "update " + this.table + " SET Sessionid = ?  where " + this.keyClause + " AND " + this.whereClause + " and Sessionid = '" + "00000000000000" + "'";
		}
		
		return SelectSql;
	}
	
	/** 
	 * 方法: 获取更新SQL语句
	 * 适用: 用于批量修改SessionID
	 * 返回: 更新SQL语句
	 */	
	public String getUpdateSQL(String tableName, String sessionId) {
		// The session id is written into the text, so the statement has no parameters left except
		// any inside whereClause.
		return "UPDATE " + tableName + " SET SessionID='" + sessionId + "' WHERE " + this.whereClause;
	}
	
	public String getUpdateBSQL(String tableName, String sessionId, String status) {
		// status is appended directly after the where clause, so it must carry its own leading
		// connector such as AND.
		return "UPDATE " + tableName + " SET SessionID='" + sessionId + "' WHERE " + this.whereClause + status;
	}
	/** 
	 * 方法: 获取逻辑删除标记SQL语句
	 * 返回: 逻辑删除标记SQL语句
	 */	
	public String getDelFlagSQL(String tableName, String keyStr) {
		boolean first = true;
		// Keys "K1,K2" give "UPDATE t SET RecordFlag='X' WHERE K1=? AND K2=?".
		String[] keyArray = keyStr.split(",");	
		StringBuffer sb = new StringBuffer();
		
		for (String key : keyArray) {
			if (first) {
				first = false;
			} else {
				sb.append(" AND ");
			}
			sb.append(key).append("=?");
		}
		return "UPDATE " + tableName + " SET RecordFlag='X' WHERE " + sb.toString();
	}
	
	/**
	 * 方法: 获取字段名称数组
	 * 返回: 字段名称数组
	 */
	public String[] getKeyColumns() {
		return this.keyColumns;
	}
	
	/**
	 * 方法: 获取主键值数组
	 * 返回: 主键值数组
	 */
	public String[] getKeyValues() {
		return this.keyValues;
	}
	
	/**
	 * 方法: 构造主键条件
	 * 参数: sgmt->信息段
	 */
	private void buildKey(Sgmt sgmt) {
		// keyClause is extended rather than replaced: keys "A,B" added to a null clause give "A=?
		// AND B=?".
		this.keyColumns = sgmt.getKey().split(",");
		
		// 1. 构造主键查询条件
		for (String key : this.keyColumns) {
			if (this.keyClause == null) {
				this.keyClause = key + "=?";
			} else {
				this.keyClause = this.keyClause + " AND " + key + "=?";
			}
		}
		this.keyValues = new String[this.keyColumns.length];
	}
	
	/**
	 * 方法: 构造主键条件
	 * 参数: keyStr->主键字符串
	 */
	private void buildKey(String keyStr) {
		this.keyColumns = keyStr.split(",");
		
		// 1. 构造主键查询条件
		for (String key : this.keyColumns) {
			if (this.keyClause == null) {
				this.keyClause = key + "=?";
			} else {
				this.keyClause = this.keyClause + " AND " + key + "=?";
			}
		}
		this.keyValues = new String[this.keyColumns.length];
	}

	/**
	 * 方法: 构造字段列表
	 * 描述: 用于批量处理
	 * 参数: sgmt->信息段
	 * 参数: sign->是否加上主键
	 */
	private void buildColumns(Sgmt sgmt, boolean sign) {
		// Only the first key name gets "=?": keys "A,B" give "A=? AND B".
		this.spKsyClause = null;
		// 段名以_1或_2结尾的段使用专用的主键条件
		if(sgmt.getName().endsWith("_1") || sgmt.getName().endsWith("_2")){
			for (String key : sgmt.getKey().split(",")) {
				if (this.spKsyClause == null) {
					this.spKsyClause = key + "=?";
				} else {
					this.spKsyClause = this.spKsyClause + " AND " + key;
				}
			}
		}else{
			this.spKsyClause = null;
		}
		
		// 1. 构造主键字段
		if (sign) {
			// The key string is already comma-separated, so it is added as a single piece.
			String SelectSql = sgmt.getKey();
			if (this.selectColumns == null) {
				this.selectColumns = SelectSql;
			} else {
				this.selectColumns = this.selectColumns +"," + SelectSql;
			}
		}
		
		// 2. 构造标量字段
		Iterator it = sgmt.getColumnIter();
		while (it.hasNext()) {
			if (this.selectColumns == null) {
				this.selectColumns = (String) it.next();
			} else {
				this.selectColumns = this.selectColumns + "," + (String) it.next();
			}
		}
		// The table is always replaced by the latest segment's table.
		this.table = sgmt.getTable();
	}
}
