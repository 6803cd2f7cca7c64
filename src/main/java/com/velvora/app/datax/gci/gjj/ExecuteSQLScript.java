/*
 * Runs up to a hundred configured update statements, taken from properties SQL0 onward, over the
 * unit's shared connection, and returns status 1 on success or 2 on any failure.
 */
package com.velvora.app.datax.gci.gjj;

import com.velvora.app.datax.gci.CommonExecuteUnit;

import java.sql.Statement;

public class ExecuteSQLScript extends CommonExecuteUnit {

	public int execute() {
		try {
			// 初始化
			if (super.init().equalsIgnoreCase("skip"))
				return 1;

			// 执行
			executeSql();

			// 设置状态
			unitStatus = 1;
			clearResource();
			return unitStatus;
		} catch (Exception e) {
			logger.error(e);
			e.printStackTrace();

			// 设置状态
			unitStatus = 2;
			clearResource();
			return unitStatus;
		}
	}

	/**
	 * @throws Exception
	 */
	public void executeSql() throws Exception {
		String sql = "";
		// 依次执行配置项 SQL0..SQL99，遇到空值即停止
		for (int i = 0; i < 100; i++) {
			sql = getProperty("SQL" + i);
			if (sql == null || "".equals(sql))
				break;
			logger.info("执行SQL脚本【" + sql + "】");

			Statement stmt = null;
			try {
				stmt = connection.createStatement();
				int count = stmt.executeUpdate(sql);

				logger.info("共更新【" + count + "】条数据");
			} catch (Exception ex) {
				ex.printStackTrace();
				// Rethrowing skips every later SQLn property, so execute returns 2 after the
				// earlier statements have already run.
				throw ex;
			} finally {
				// Closed after each statement, even when it fails, so the loop never holds more
				// than one open statement.
				if (stmt != null)
					stmt.close();
			}

		}
	}
}
