/*
 * Marks enterprise mortgage and pledge contract records as changed, in one transaction on the
 * "ecr" connection. execute opens the connection through init, runs updateRecordflag and returns 1
 * on success or 2 on any failure, with no exception thrown to the caller. updateRecordflag first
 * sets the base segment of contracts that meet the status or expiry-date test. It then spreads
 * flag 'U' to every segment still flagged 'R' whenever another segment with the same CcCode is
 * flagged 'U' or 'A'. clearResource always runs last and closes the statements and the connection.
 */
package com.velvora.app.pbc.ecr.dataimport;

import com.velvora.are.ARE;
import com.velvora.are.log.Log;
import com.velvora.task.ExecuteUnit;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 同步更新企业抵质押合同各信息段的变更标志
 */
public class SyncOrgMotgaRecordflag extends ExecuteUnit {
	protected Log logger; // 日志引用
	/**
	 * Opened by init with auto-commit off, so the six updates are not visible to others until the
	 * single commit at the end of updateRecordflag.
	 */
	protected Connection conn = null;

	/**
	 * Kept as fields so clearResource can close whichever statements were prepared before a
	 * failure; any left null are skipped.
	 */
	protected PreparedStatement statement1 = null;
	protected PreparedStatement statement2 = null;
	protected PreparedStatement statement3 = null;
	protected PreparedStatement statement4 = null;
	protected PreparedStatement statement5 = null;
	protected PreparedStatement statement6 = null;

	/**
	 * Logs and rethrows a connection failure so that execute's catch turns it into return code 2.
	 */
	protected void init() throws SQLException {
		logger = ARE.getLog();
		try {
			conn = ARE.getDBConnection("ecr");
			conn.setAutoCommit(false);
		} catch (SQLException ce) {
			logger.error("获得数据库连接失败 ! ");
			throw ce;
		}
	}

	public int execute() {
		try {
			// 初始化
			init();
			logger.info("开始更新企业抵质押信息标志...");
			// 更新企业抵质押信息标志
			updateRecordflag();

			logger.info("更新企业抵质押信息标志成功 ");
		} catch (Exception ex) {
			// conn is still null when getDBConnection itself failed, so there is nothing to roll
			// back in that case.
			if (conn != null) {
				try {
					conn.rollback();
				} catch (SQLException e) {
					logger.error(e);
				}
			}
			logger.error("更新企业抵质押信息标志失败！", ex);
			return 2;
		} finally {
			// Runs after both the commit path and the rollback path, so resources are released
			// either way.
			clearResource();
		}
		return 1;
	}
	
	/**
	 * @Description: 更新企业抵质押品信息中的各个标志
	 * @throws SQLException
	 */
	private void updateRecordflag() throws SQLException {
		/** 1.抵押合同失效或到期的，更新基础段的报告时点及变更标志 */
		statement1 = conn
				.prepareStatement("update ECR_MOTGA_BS O set O.RptDateCode=?,O.RecordFlag=?,O.OccurDate=?,O.RptDate = ?,O.SessionID=? where O.RptDateCode<>? "
						+ " and exists (select 1 from ECR_MOTGA_BSINF EMC where EMC.RecordFlag=? "
						+ "	and (EMC.CcStatus=? or EMC.CcExpDate<=?) and EMC.CcCode=O.CcCode)");
		// Parameter 1 writes RptDateCode '20' and parameter 6 excludes rows that already hold
		// '20', so a second run does not touch the same base rows again.
		statement1.setString(1, "20");
		statement1.setString(2, "U");
		statement1.setString(3, ARE.getProperty("bizDate"));
		statement1.setString(4,ARE.getProperty("bizDate"));
		statement1.setString(5, ARE.getProperty("SessionID"));
		statement1.setString(6, "20");
		statement1.setString(7, "U");
		// A contract qualifies when its ECR_MOTGA_BSINF row is flagged 'U' and either CcStatus is
		// '2' or CcExpDate is on or before bizDate, compared as strings.
		statement1.setString(8, "2");
		statement1.setString(9, ARE.getProperty("bizDate"));
		int rows1 = statement1.executeUpdate();
		logger.trace("抵押合同因到期/失效基础段变更标志的条数：" + rows1);

		/** 2.其他段发生变化，若基础段未发生变化，反向更新基础段变更标志 */
		String tables1[] = { "ECR_MOTGA_BSINF", "ECR_MOTGA_COMRECINF",
				"ECR_MOTGA_PROPTINF", "ECR_MOTGA_CLTALINF" };
		// The table names and the 'U' and 'A' literals are concatenated into the SQL, while the
		// set values and the target flag are bound as parameters.
		StringBuffer sql1 = new StringBuffer();
		sql1.append(" update  ECR_MOTGA_BS  set  RecordFlag=? , OccurDate=?,RptDateCode=?,RptDate = ?,SessionID=?  " +
				"where RecordFlag=? and CcCode in ( ");
		for (int i = 0; i < tables1.length; i++) {
			if (i != 0) {
				sql1.append(" union ");
			}
			sql1.append("select CcCode from " + tables1[i] + " where RecordFlag='"
					+ "U"
					+ "' or RecordFlag='" + "A" + "'");
		}
		sql1.append(")");
		logger.debug(sql1.toString());
		statement2 = conn.prepareStatement(sql1.toString());
		statement2.setString(1, "U");
		statement2.setString(2, ARE.getProperty("bizDate"));
		statement2.setString(3, "30");
		statement2.setString(4, ARE.getProperty("bizDate"));
		statement2.setString(5, ARE.getProperty("SessionID"));
		// Only base rows still flagged 'R' are changed, so rows that step 1 already set to 'U'
		// keep their RptDateCode of '20' rather than getting '30'.
		statement2.setString(6, "R");
		int rows2 = statement2.executeUpdate();
		logger.trace("其他段发生变化，若基础段未发生变化,反向更新基础段变更标志的条数：" + rows2);

		/** 3.其他段发生变化,若基本信息段未发生变化 */
		StringBuffer sql2 = new StringBuffer();
		// Order matters here because step 2 has already committed nothing but has updated
		// ECR_MOTGA_BS in this transaction. Example: if only the ECR_MOTGA_PROPTINF row for
		// contract X is 'A', step 2 turns X's base row from 'R' to 'U'. This step then sees that
		// 'U' and flips X's ECR_MOTGA_BSINF row as well.
		String tables2[] = { "ECR_MOTGA_BS", "ECR_MOTGA_COMRECINF",
				"ECR_MOTGA_PROPTINF", "ECR_MOTGA_CLTALINF" };
		sql2.append(" update  ECR_MOTGA_BSINF  set  RecordFlag=? , OccurDate=?,SessionID=?  where RecordFlag=? and CcCode in ( ");
		for (int i = 0; i < tables2.length; i++) {
			if (i != 0) {
				sql2.append(" union ");
			}
			sql2.append("select CcCode from " + tables2[i] + " where RecordFlag='"
                    + "U"
                    + "' or RecordFlag='" + "A" + "'");
		}
		sql2.append(")");
		statement3 = conn.prepareStatement(sql2.toString());
		statement3.setString(1, "U");
		statement3.setString(2, ARE.getProperty("bizDate"));
		statement3.setString(3, ARE.getProperty("SessionID"));
		statement3.setString(4, "R");
		int rows3 = statement3.executeUpdate();
		logger.trace("抵押物信息段或质物信息段发生变化,若基本信息段未发生变化,反向更新基础段变更标志的条数：" + rows3);

		/** 4.其他段发生变化,若共同债务人信息段未发生变化 */
		StringBuffer sql3 = new StringBuffer();
		String tables3[] = { "ECR_MOTGA_BS", "ECR_MOTGA_BSINF", "ECR_MOTGA_PROPTINF",
				"ECR_MOTGA_CLTALINF" };
		// Unlike the base and basic-info steps, steps 4 to 6 set no SessionID, only RecordFlag and
		// OccurDate.
		sql3.append(" update  ECR_MOTGA_COMRECINF  set  RecordFlag=? , OccurDate=?  where RecordFlag=? and CcCode in ( ");
		for (int i = 0; i < tables3.length; i++) {
			if (i != 0) {
				sql3.append(" union ");
			}
			sql3.append("select CcCode from " + tables3[i] + " where RecordFlag='"
                    + "U"
                    + "' or RecordFlag='" + "A" + "'");
		}
		sql3.append(")");
		statement4 = conn.prepareStatement(sql3.toString());
		statement4.setString(1, "U");
		statement4.setString(2, ARE.getProperty("bizDate"));
		statement4.setString(3, "R");
		int rows4 = statement4.executeUpdate();
		logger.trace("其他段发生变化，若共同债务人信息段未发生变化，则反向更新共同债务人信息段变更标志的条数："+ rows4);

		/** 5.其他段发生变化,若抵押物信息段未发生变化 */
		StringBuffer sql4 = new StringBuffer();
		String tables4[] = { "ECR_MOTGA_BS", "ECR_MOTGA_BSINF", "ECR_MOTGA_COMRECINF",
				"ECR_MOTGA_CLTALINF" };
		// Only property rows with EffStatus '1' are pulled in; rows with any other status keep 'R'
		// even when other segments changed.
		sql4.append(" update  ECR_MOTGA_PROPTINF  set  RecordFlag=? , OccurDate=?  where RecordFlag=? and EffStatus = '1' and CcCode in ( ");
		for (int i = 0; i < tables4.length; i++) {
			if (i != 0) {
				sql4.append(" union ");
			}
			sql4.append("select CcCode from " + tables4[i] + " where RecordFlag='"
                    + "U"
                    + "' or RecordFlag='" + "A" + "'");
		}
		sql4.append(")");
		statement5 = conn.prepareStatement(sql4.toString());
		statement5.setString(1, "U");
		statement5.setString(2, ARE.getProperty("bizDate")); 
		statement5.setString(3, "R");
		int rows5 = statement5.executeUpdate();
		logger.trace("其他段发生变化，若抵押物信息段未发生变化，则反向更新抵押物信息段变更标志的条数：" + rows5);

		/** 6.其他段发生变化,若质物信息段未发生变化 */
		StringBuffer sql5 = new StringBuffer();
		String tables5[] = { "ECR_MOTGA_BS", "ECR_MOTGA_BSINF", "ECR_MOTGA_COMRECINF",
				"ECR_MOTGA_PROPTINF" };
		// Like step 5, this step is limited to EffStatus '1'. It runs last, so it also sees every
		// flag that steps 2 to 5 changed.
		sql5.append(" update  ECR_MOTGA_CLTALINF  set  RecordFlag=? , OccurDate=?  where RecordFlag=? and EffStatus = '1' and CcCode in ( ");
		for (int i = 0; i < tables5.length; i++) {
			if (i != 0) {
				sql5.append(" union ");
			}
			sql5.append("select CcCode from " + tables5[i] + " where RecordFlag='"
                    + "U"
                    + "' or RecordFlag='" + "A" + "'");
		}
		sql5.append(")");
		statement6 = conn.prepareStatement(sql5.toString());
		statement6.setString(1, "U");
		statement6.setString(2, ARE.getProperty("bizDate"));
		statement6.setString(3, "R");
		int rows6 = statement6.executeUpdate();
		logger.trace("其他段发生变化，若抵押物信息段未发生变化，则反向更新抵押物信息段变更标志的条数："+rows6);
		
		// This is the only commit. A failure in any of the six updates leaves all of them to the
		// rollback in execute.
		conn.commit();
	}
	
	/**
	 * Each statement is closed on its own, so a close error is only logged at debug level and does
	 * not stop the rest from closing.
	 */
	private void clearResource() {
		if (statement1 != null) {
			try {
				statement1.close();
				statement1 = null;
			} catch (SQLException se) {
				logger.debug("关闭statement1出错", se);
			}
		}
		if (statement2 != null) {
			try {
				statement2.close();
				statement2 = null;
			} catch (SQLException se) {
				logger.debug("关闭statement2出错", se);
			}
		}
		if (statement3 != null) {
			try {
				statement3.close();
				statement3 = null;
			} catch (SQLException se) {
				logger.debug("关闭statement3出错", se);
			}
		}
		if (statement4 != null) {
			try {
				statement4.close();
				statement4 = null;
			} catch (SQLException se) {
				logger.debug("关闭statement4出错", se);
			}
		}
		if (statement5 != null) {
			try {
				statement5.close();
				statement5 = null;
			} catch (SQLException se) {
				logger.debug("关闭statement5出错", se);
			}
		}
		if (statement6 != null) {
			try {
				statement6.close();
				statement6 = null;
			} catch (SQLException se) {
				logger.debug("关闭statement6出错", se);
			}
		}
		// The connection is closed after its statements and then set to null so that a later call
		// skips it.
		if (conn != null) {
			try {
				conn.close();
				conn = null;
			} catch (SQLException se) {
				logger.debug(se);
			}
		}
	}
}
