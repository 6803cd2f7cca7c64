/*
 * Configures a record-set unit that writes the RecordFlag column back to the current table for the
 * rows chosen by querySql. It mirrors TransferPRHUnit, except that it targets curTableName, checks
 * for existing records and writes only RecordFlag.
 */
package com.velvora.app.pbc.pidr.transfer;

import com.velvora.are.ARE;
import com.velvora.task.dpx.recordset.RecordSetException;
import com.velvora.task.units.dpx.PRHUnit;

/**
 * 执行UPDATE RecordFlag
 */
public class UpdatePRHUnit extends PRHUnit {
	private String querySql;

	private String curTableName;

	private String tableKey;

	/**
	 * Read from the ARE property transferCommitNumber when the object is built, then passed to the
	 * handler as its commitNumber.
	 */
	private String commitNumber = ARE.getProperty("transferCommitNumber");

	private String dataBaseType = ARE.getProperty("databaseType");

	/**
	 * 当前表数据 执行UPDATE RecordFlag
	 * 
	 * @param querySql
	 *            插询SQL
	 * @param curTableName
	 *            当前表名
	 * @param tableKey
	 *            表主关键字
	 * @param describe
	 *            数据迁移表描述
	 */
	public UpdatePRHUnit(String querySql, String curTableName, String tableKey, String describe) {
		this.querySql = querySql;
		this.curTableName = curTableName;
		this.tableKey = tableKey;
		super.setDescribe(describe);
	}

	/**
	 * 预处理,为PRH unit设置参数
	 */
	protected void preprocess() throws RecordSetException {
		setProperty("unit.provider", "com.velvora.task.dpx.recordset.DefaultDataSourceProvider");
		setProperty("com.velvora.task.dpx.recordset.DefaultDataSourceProvider.dataSource", "datasource:db:pidr:" + querySql);

		setProperty("unit.recordSet", "datasource:db:pidr:" + "select * from " + curTableName + ":etc/pidr_are.xml:,");
		setProperty("unit.handlers", "com.velvora.task.dpx.recordset.UpdateDBHandler");
		setProperty("unit.handlersThreadNumber", ARE.getProperty("threadNumber")); // handler线程数
		setProperty("com.velvora.task.dpx.recordset.UpdateDBHandler.database", "pidr");
		// The target is the source table itself, keyed by tableKey, so rows are matched on the
		// same key columns the query selects.
		setProperty("com.velvora.task.dpx.recordset.UpdateDBHandler.table", curTableName);
		setProperty("com.velvora.task.dpx.recordset.UpdateDBHandler.keyColumns", tableKey);
		setProperty("com.velvora.task.dpx.recordset.UpdateDBHandler.commitNumber", commitNumber);
		// The query built in TransferProcessHandler.ready returns the key columns plus a constant
		// 'R' as RecordFlag, which is the only column set for writing here.
		setProperty("com.velvora.task.dpx.recordset.UpdateDBHandler.checkDBRecord", "true");
		setProperty("com.velvora.task.dpx.recordset.UpdateDBHandler.updateColumns", "RecordFlag");
	}
}
