/*
 * Builds SQL text for one report segment. The init overload taking a segment, an info type, a
 * condition and a flag sets the where clause, a key clause of "col=?" placeholders in key-column
 * order, the selected columns and the table. The getters then join these fields into count, select
 * and update statements. init must run before any getter, because the getters only read the
 * fields. Callers fill the keyValues array, which has one slot per key column, and bind those
 * values in the same order as the placeholders.
 */
package com.velvora.app.pbc.ecr.report.feedback;

import com.velvora.app.pbc.ecr.report.ECRException;
import com.velvora.app.pbc.ecr.report.message.form.Sgmt;
import com.velvora.app.pbc.ecr.report.tools.Constant;
import com.velvora.are.ARE;

import java.util.Iterator;

/**
 *
 * 描述： 反馈sql构建器
 */
public class SQLBuilder {

	/**
	 * Comma-separated column list: the segment key first, then the segment columns in iterator
	 * order.
	 */
	private String selectColumns = null;	//需要查询的字段，以“,”分隔
	private String table = null;		//需要查询的表
	private String whereClause = null;		//查询条件
	/**
	 * Holds "A=? AND B=?" for key "A,B", with one placeholder per key column.
	 */
	private String keyClause = null;		//关键字条件
	private String[] keyColumns = null;		//关键字集合
	private String[] keyValues = null;		//关键字值
	/**
	 * These three values are read from ARE properties when the builder is constructed, not on each
	 * init.
	 */
	private String taskType = ARE.getProperty("TaskType") ;
	private String FinanceCode= ARE.getProperty("FinanceCode");
	private String IsFlag= ARE.getProperty("Is_Flag");

	/**
	 * 初始化段
	 * @throws ECRException
	 */
	public void init(Sgmt sgmt, String infid, String whereClause, boolean isCurrent) throws ECRException {
		// A non-blank caller condition wins; only when it is blank is a default chosen from the
		// info type.
		if (whereClause != null && !"".equalsIgnoreCase(whereClause.trim())) {
			this.whereClause = whereClause;
		} else if (Constant.num_0.equals(infid)) {
			// Only for the report task type is the condition limited to a session id, with
			// isCurrent choosing CSessionid or NSessionid; other task types read every row.
			if("report".equals(taskType)){//上报任务
				if (isCurrent) { 
					this.whereClause = "SessionID='" + Constant.CSessionid +"'";
				}
				 else {
					 this.whereClause = "SessionID='" + Constant.NSessionid +"'";
				 }
			}else{
				// "1 = 1" gives later appends such as " and ManagerOrgID ..." a valid clause to
				// attach to.
				this.whereClause = "1 = 1";
			}
		} else if (Constant.num_1.equals(infid)) {
			this.whereClause = "1 = 1";
		} else if (Constant.num_2.equals(infid)) {
			this.whereClause = "1 = 1";
		} else if (Constant.num_3.equals(infid)) {
			this.whereClause = "1 = 1";
		} else if (Constant.num_4.equals(infid)) {
			this.whereClause = "1 = 1";
		} else if (Constant.num_5.equals(infid)) {
			this.whereClause = "1 = 1";
		} else if (Constant.num_9.equals(infid)) {
			this.whereClause = "1 = 1";
		} else {
			// An unknown info type fails before the key and column fields are built, so no SQL can
			// be formed from this builder.
			ARE.getLog().error("未知的信息记录类型，请查看...");
			throw new ECRException("未知的信息记录类型，请查看...");
		}
		//Is_Flag为2时，只查询管理机构属于本金融机构的记录
		if(Constant.num_2.equals(IsFlag)){
			this.whereClause += " and ManagerOrgID in"
                    + " (select OrgID from Org_Info where BankID = '"+ FinanceCode + "')";
		}

		// Key first, then columns, so that selectColumns begins with the key columns, matching the
		// buildColumns order.
		buildKey(sgmt);
		buildColumns(sgmt, true);
	}
	/**
	 * 初始化段，用于业务代码获取字段数据
	 * @param sgmt
	 */
	public void init(Sgmt sgmt) {
		// selectColumns is cleared, so repeated calls return this segment's columns only, and the
		// key is left out of them.
		selectColumns = null;
		buildColumns(sgmt, false);
	}
	/**
	 * 初始化段，用于业务代码更新字段数据
	 * @param keys String 关键字
	 */
	public void init(String keys) {
		buildKey(keys);
	}
	/**
	 * 获取计数sql
	 * @return
	 */
	public String getCountSQL() {
		return "SELECT count(1) FROM " + table + " WHERE " + whereClause;
	}

	/**
	 * 获取不带关键字条件的查询sql
	 * @return
	 */
	public String getBsSelectSQL() {
		// Uses only whereClause, with no key placeholders, so the statement can run without
		// binding anything.
		return "SELECT " + selectColumns + " FROM " + table + " WHERE "
				+ whereClause;
	}

	/**
	 * 获取查询sql表达式,条件顺序：关键字条件...查询条件
	 * @return
	 */
	public String getSelectSQL() {
		String sql = null;
		// whereClause stays null only when the string or single-segment init was used, since the
		// full init always sets it.
		if (whereClause == null) {
			sql = "SELECT " + selectColumns + " FROM " + table + " WHERE "
					+ keyClause;
		} else {
			sql = "SELECT " + selectColumns + " FROM " + table + " WHERE "
					+ keyClause + " AND " + whereClause;
		}
		return sql;
	}
	/**
	 * 更新Sessionid=00000000000000的内容
	 * @return
	 */
	public String getUpdateSQLSessionid(){
		String sql = null;
		if (whereClause == null) {
			// Parameter 1 is the new Sessionid; the key values bind from index 2 onward, after it.
			sql = "update " + table + " SET Sessionid = ?  where " + keyClause	+ " and Sessionid = '00000000000000'";
		} else {
			sql = "update " + table + " SET Sessionid = ?  where " + keyClause	+ " AND " + whereClause + " and Sessionid = '00000000000000'";
		}
		return sql;
	}
	/**
	 * 获取更新sql表达式
	 * @param tableName
	 * @return
	 */
	public String getUpdateSQL(String tableName, String sessionId) {
		// The session id is written into the text, so the only parameters are the key
		// placeholders, bound from 1 in key order.
		return "UPDATE " + tableName + " SET SessionID='" + sessionId
				+ "' WHERE " + keyClause + (whereClause == null ? "" : " AND " + whereClause);
	}
	/**
	 * 获取删除标志sql
	 * @param tableName
	 * @param code 条件字段，以“,”分隔
	 * @return
	 */
	public String getDelFlagSQL(String tableName,String code) {
		boolean firstFlag=true;
		StringBuffer sqlBuffer = new StringBuffer();
		// For tableName "T" and code "C1,C2" this yields "UPDATE T SET RecordFlag='X' WHERE C1=?
		// AND C2=?".
		String[] codes = code.split(",");
		for(String s:codes){
			if(firstFlag){
				firstFlag=false;
			}else{
				sqlBuffer.append(" AND ");
			}
			sqlBuffer.append(s).append("=?");
		}
		return "UPDATE " + tableName + " SET RecordFlag='X'"+" WHERE "+ sqlBuffer.toString();
	}

	public String[] getKeyColumns() {
		return keyColumns;
	}

	public String[] getKeyValues() {
		return keyValues;
	}

	/**
	 * 按段的关键字构造条件
	 */
	private void buildKey(Sgmt sgmt) {
		keyColumns = sgmt.getKey().split(",");

		for (String col : keyColumns) {
			// keyClause is never reset here, so a second call on the same builder appends further
			// placeholders after the existing ones.
			if (keyClause == null) {
				keyClause = col + "=?";
			} else {
				keyClause += " AND " + col + "=?";
			}
		}

		// A fresh empty array sized to the key columns, for callers to fill before executing.
		keyValues = new String[keyColumns.length];
	}

	/**
	 * 构造条件
	 */
	private void buildKey(String keys) {
		keyColumns = keys.split(",");

		for (String col : keyColumns) {
			if (keyClause == null) {
				keyClause = col + "=?";
			} else {
				keyClause += " AND " + col + "=?";
			}
		}

		keyValues = new String[keyColumns.length];
	}

	/**
	 * 构造查询字段，顺序：关键字...段字段
	 */
	private void buildColumns(Sgmt sgmt, boolean isKey) {
		if (isKey) {
			String key = sgmt.getKey();

			// The key string is appended as-is, commas included, so every key column also appears
			// in the select list.
			if (selectColumns == null) {
				selectColumns = key;
			} else {
				selectColumns += "," + key;
			}
		}

		Iterator it = sgmt.getColumnIter();
		while (it.hasNext()) {
			if (selectColumns == null) {
				selectColumns = (String) it.next();
			} else {
				selectColumns += "," + (String) it.next();
			}
		}

		table = sgmt.getTable();
	}
}
