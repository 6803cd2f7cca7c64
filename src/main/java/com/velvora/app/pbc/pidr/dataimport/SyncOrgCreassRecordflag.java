/*
 * Keeps the record flags of PIDR_CREASS_BS and PIDR_CREASS_FSINF in step by DueCode. execute calls
 * init for a connection with autocommit off. updateRecordflag then turns BS rows flagged R into U
 * where a FSINF row with the same DueCode is U, commits, and does the same from BS to FSINF before
 * committing again.
 */
package com.velvora.app.pbc.pidr.dataimport;

import com.velvora.app.pbc.pidr.common.DBManager;
import com.velvora.are.ARE;
import com.velvora.are.log.Log;
import com.velvora.task.ExecuteUnit;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 企业信贷资产信息：在基本信息段与基础段之间同步记录标志。
 *
 */
public class SyncOrgCreassRecordflag extends ExecuteUnit {
	protected Log logger;
	protected Connection conn = null;
	protected PreparedStatement statement1 = null;
	protected PreparedStatement statement2 = null;
	private String bizDate = ARE.getProperty("bizDate");


	/**
	 * logger is set before the connection is requested so that the failure below can still be
	 * logged; on failure conn stays null, which execute checks before rolling back.
	 */
	protected void init() throws SQLException{
		logger = ARE.getLog();
		try {
			conn =  DBManager.getConnection();
			conn.setAutoCommit(false);
		}
		catch(SQLException e) {
			logger.error("获得数据库连接失败 ! ");
			throw e;
		}
	}

	public int execute() {
		try {
			init();
			logger.info("开始更新企业信贷资产信息段标志...");
			updateRecordflag();
			logger.info("更新企业信贷资产信息段标志成功 ");
		}
		catch(SQLException e){
			// Only uncommitted work is rolled back, so after the first commit a failure in the
			// FSINF step leaves the BS update in place.
			try {
				if (conn != null)
					conn.rollback();
			} catch (SQLException e1) {
				logger.error(e1);
			}
			logger.error("更新企业信贷资产信息段标志失败！", e);
			return 2;
		}
		finally {
			DBManager.close(statement1);
			DBManager.close(statement2);
			DBManager.close(conn);
		}

		return 1;
	}

	private void updateRecordflag() throws SQLException {
		// 基本信息段有更新时，反向更新基础段
		String bsSql = 	"update PIDR_CREASS_BS set RecordFlag = ?, OccurDate = ?, RptDate = ?, SessionID = ? "
						+ "where DueCode in("
						+ "select DueCode from PIDR_CREASS_FSINF "
						+ "where RecordFlag = ? "
						+ ") and RecordFlag = ? ";
		logger.debug(bsSql);
		statement1 = conn.prepareStatement(bsSql);
		statement1.setString(1, "U");
		statement1.setString(2, bizDate);
		statement1.setString(3, bizDate);
		
		
		statement1.setString(4, ARE.getProperty("SessionID"));
		statement1.setString(5, "U");
		statement1.setString(6, "R");
		int code = statement1.executeUpdate();
		conn.commit();

		logger.trace("基本信息段发生变化，更新基础段的条数"+code);

		// 基础段有更新时，反向更新基本信息段
		String fsSql = 	"update PIDR_CREASS_FSINF set RecordFlag = ?, OccurDate = ?, SessionID = ? "
						+ "where DueCode in("
						+ "select DueCode from PIDR_CREASS_BS "
						+ "where RecordFlag = ? "
						+ ") and RecordFlag = ? ";

		logger.debug(fsSql);
		statement2 = conn.prepareStatement(fsSql);

		statement2.setString(1, "U");
		statement2.setString(2, bizDate);
		statement2.setString(3, ARE.getProperty("SessionID"));

		// BS rows just set to U count here, so a U in one FSINF row reaches BS and then the other
		// R rows of FSINF with the same DueCode. Only U triggers either step; A does not.
		statement2.setString(4, "U");
		statement2.setString(5, "R");
		int result = statement2.executeUpdate();

		conn.commit();

		logger.trace("基础段发生变化更新，基本信息段的条数"+result);
	}

}
