/*
 * Deletes rows marked not effective from every table listed in PIDRConstants.EFFECTIVETABLE, using
 * one connection with auto-commit off. execute calls init first to open the connection, runs the
 * deletes, and releases the statement and connection in clearResource in every case. Any
 * SQLException triggers a rollback and a return of 2; otherwise it returns 1.
 */
package com.velvora.app.pbc.pidr.report;

import com.velvora.app.pbc.pidr.common.PIDRConstants;
import com.velvora.are.ARE;
import com.velvora.are.log.Log;
import com.velvora.task.ExecuteUnit;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 自定义任务单元
 * 删除失效数据
 */
public class IneffectiveRecordHandler  extends ExecuteUnit{

	protected Log logger;
	
	protected Connection conn = null;
	protected PreparedStatement sqlStatement = null;
	protected ResultSet rs  = null;
	
	protected void init() throws SQLException{
		
		logger = ARE.getLog();

		try {
			conn = ARE.getDBConnection(ARE.getProperty("pidr_dataSource"));
			conn.setAutoCommit(false);
		} catch (SQLException e) {
			logger.error("获得数据库连接失败 ! ");
			throw e;
		}
	}
	
	
	public int execute() {
		try {
			init();			
			logger.info("开始删除失效记录...");
			handlerRecord();
			logger.info("删除成功！");
			
		} catch(SQLException e){
			try {
				if (conn != null) {
					conn.rollback();
				}
			} catch (SQLException e1) {
				logger.error(e1);
			}
			logger.error("删除失败！",e);
			return 2;
		} finally {
			clearResource();
		}


		return 1;
	}

	private void handlerRecord() throws SQLException 
	{
		String[] tables = PIDRConstants.EFFECTIVETABLE;
		for (int i = 0; i < tables.length; i++) 
		{
			// The table name is concatenated into the SQL because identifiers cannot be bound as
			// parameters. Each delete matches a fixed session id literal and effStatus "0".
			String sql ="delete from "+tables[i]+" where sessionid=? and effStatus=?";
			sqlStatement = conn.prepareStatement(sql);
			sqlStatement.setString(1, "00000000000000");
			sqlStatement.setString(2, "0");
			int count = sqlStatement.executeUpdate();
			// Committing after each table means a failure in a later table rolls back only that
			// table's delete; earlier deletions stay.
			conn.commit();
			logger.trace("删除失效的待更正段条数的条数："+count);
		}
	}
	   

	private void clearResource() 
	{
		if (sqlStatement != null) {
			try {
				sqlStatement.close();
				sqlStatement =null;
			} catch (SQLException e) {
				logger.debug("关闭sqlStatement出错", e);
			}
		}

		if (conn != null) {
			try {
				conn.close();
				conn = null;
			} catch (SQLException e) {
				logger.debug(e);
			}
		}

	}
	
}
