/*
 * Configures a record-set unit that copies the rows picked by querySql into a history table. The
 * constructor stores the query and table names. preprocess turns them into unit properties: a data
 * source provider, a record set on the current table, and an UpdateDBHandler keyed on tableKey
 * that writes to hisTableName.
 */
package com.velvora.app.pbc.pidr.transfer;

import com.velvora.are.ARE;
import com.velvora.task.dpx.recordset.RecordSetException;
import com.velvora.task.units.dpx.PRHUnit;

public class TransferPRHUnit extends PRHUnit {
	private String querySql;

	private String hisTableName;

	private String curTableName;

	private String tableKey;

	/**
	 * Read from the ARE property transferCommitNumber when the object is built, then passed to the
	 * handler as its commitNumber.
	 */
	private String commitNumber = ARE.getProperty("transferCommitNumber");

	private String dataBaseType = ARE.getProperty("databaseType");

	/**
	 * 当前表数据 插入到后端备份库
	 * 
	 * @param querySql
	 *            插询SQL
	 * @param hisTableName
	 *            后端表名
	 * @param curTableName
	 *            当前表名
	 * @param tableKey
	 *            表主关键字
	 * @param describe
	 *            数据迁移表描述
	 */
	public TransferPRHUnit(String querySql, String hisTableName, String curTableName, String tableKey, String describe) {
		this.querySql = querySql;
		this.hisTableName = hisTableName;
		this.curTableName = curTableName;
		this.tableKey = tableKey;
		super.setDescribe(describe);
	}

	/**
	 * 预处理,为PRH unit设置参数
	 */
	protected void preprocess() throws RecordSetException {
		setProperty("unit.provider", "com.velvora.task.dpx.recordset.DefaultDataSourceProvider");
		// querySql follows the datasource:db:pidr: prefix, so it must be a complete select, such
		// as the insertTmpSql that TransferProcessHandler.ready builds.
		setProperty("com.velvora.task.dpx.recordset.DefaultDataSourceProvider.dataSource", "datasource:db:pidr:" + querySql);

		setProperty("unit.recordSet", "datasource:db:pidr:" + "select * from " + curTableName + ":etc/pidr_are.xml:,");

		setProperty("unit.handlers", "com.velvora.task.dpx.recordset.UpdateDBHandler");
		setProperty("unit.handlersThreadNumber", ARE.getProperty("threadNumber")); // handler线程数

		setProperty("com.velvora.task.dpx.recordset.UpdateDBHandler.database", "pidr");
		setProperty("com.velvora.task.dpx.recordset.UpdateDBHandler.table", hisTableName);
		setProperty("com.velvora.task.dpx.recordset.UpdateDBHandler.keyColumns", tableKey);

		setProperty("com.velvora.task.dpx.recordset.UpdateDBHandler.commitNumber", commitNumber);
		// Rows are written to the history table without first checking for an existing record, and
		// all columns are inserted.
		setProperty("com.velvora.task.dpx.recordset.UpdateDBHandler.checkDBRecord", "false");
		
		setProperty("com.velvora.task.dpx.recordset.UpdateDBHandler.insertColumns", "*");
	}
}
