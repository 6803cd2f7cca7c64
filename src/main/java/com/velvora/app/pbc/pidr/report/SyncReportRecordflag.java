/*
 * Batch execute unit that switches every PIDR_AMOUNT_RECORD row flagged U to R in one transaction.
 * execute opens a connection through init, runs the update and commits. On an SQLException it
 * rolls back and returns 2, and it closes the statement and connection in either case; 1 means
 * success.
 */
package com.velvora.app.pbc.pidr.report;

import com.velvora.app.pbc.pidr.common.DBManager;
import com.velvora.are.ARE;
import com.velvora.are.log.Log;
import com.velvora.task.ExecuteUnit;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SyncReportRecordflag extends ExecuteUnit{

	protected Log logger;
	
	protected Connection conn = null;
	protected PreparedStatement sqlStatement = null;
	
	/**
	 * 初始化数据库连接.
	 * @throws SQLException 
	 */
	protected void init() throws SQLException{
		logger = ARE.getLog();
		try {
			conn = DBManager.getConnection();
			// Autocommit is off, so the update takes effect only at the explicit commit and a
			// failure can be rolled back.
			conn.setAutoCommit(false);
		} catch (SQLException e) {
			logger.error("获得数据库连接失败 ! ");
			throw e;
		}
	}
	
	public int execute() {
		
		try {
			init();
			
			logger.info("开始更新PIDR_AMOUNT_RECORD标志...");
			updateRecordflag();
			logger.info("更新PIDR_AMOUNT_RECORD标志成功 ");
		} catch (SQLException e) {
			try {
				conn.rollback();
			} catch (SQLException e1) {
				logger.error(e1);
			}
			logger.error("更新PIDR_AMOUNT_RECORD标志失败！",e);
			return 2;
		}finally{
			DBManager.close(sqlStatement);
			DBManager.close(conn);
		}
		return 1;
	}
	
	/**
	 * 将PIDR_AMOUNT_RECORD中标志为U的记录更新为R
	 * @throws SQLException
	 */
	private void updateRecordflag() throws SQLException{
		sqlStatement = conn.prepareStatement("Update PIDR_AMOUNT_RECORD set RecordFlag = ? where RecordFlag = ?");
		sqlStatement.setString(1, "R");
		sqlStatement.setString(2, "U");
		int updateResult = sqlStatement.executeUpdate();
		conn.commit();
		// The row count is only traced; zero matching rows still counts as success.
		logger.trace("更新PIDR_AMOUNT_RECORD标志的条数："+updateResult);
	}

}
