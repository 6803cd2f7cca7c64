/*
 * Flags financial report base rows in ECR_FINANCE_REPORT_BS for re-reporting when a matching row
 * in any of eight financial statement tables is flagged U. execute opens a connection with
 * auto-commit off and runs the per-table updates in one transaction. It returns 1 on success, or
 * rolls back and returns 2 on any failure.
 */
package com.velvora.app.pbc.ecr.dataimport;

import com.velvora.are.ARE;
import com.velvora.are.log.Log;
import com.velvora.task.ExecuteUnit;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SyncOrgFinanceRecordflag extends ExecuteUnit {

	protected Log logger;// 日志
	protected Connection conn = null;// 数据库连接
	protected PreparedStatement sqlStatement = null;

	/**
	 * 初始化数据
	 * 
	 * @throws SQLException
	 */
	protected void init() throws SQLException {
		logger = ARE.getLog();
		try {
			this.conn = ARE.getDBConnection("ecr");
			this.conn.setAutoCommit(false);

		} catch (SQLException e) {
			logger.error("获得数据库连接失败 ! ");
			throw e;
		}
	}

	public int execute() {
		try {
			init();

			logger.info("开始更新企业财务信息基础段标志...");
			updateRecordflag();
			logger.info("更新企业财务信息基础段标志成功 ");
		} catch (Exception e) {
			try {
				if (this.conn != null) {
					this.conn.rollback();
				}
			} catch (SQLException e1) {
				logger.error(e1);
			}
			logger.error("更新企业财务信息基础段标志失败！", e);
			return 2;
		} finally {
			clearResource();
		}
		return 1;
	}

	/**
	 * 更新企业信息财务信息基础段标志 规则： 1.	财务报表中有标志为U的记录时，将对应基础段的标志由R置为U，并反向填写到基础表 2.	将财务信息基础段报送时点填写为20
	 * 
	 * @throws SQLException
	 */
	private void updateRecordflag() throws SQLException {

		String[] tableName = { "ECR_FINANCEBS_2002", "ECR_FINANCEPS_2002","ECR_FINANCECF_2002",  
				"ECR_FINANCEBS_2007","ECR_FINANCEPS_2007", "ECR_FINANCECF_2007", 
				"ECR_FINANCEBS_IN", "ECR_FINANCECF_IN"};
		// A base row matches only on the same CustomerID, SheetYear, SheetType and
		// SheetTypeDivide, and statement rows flagged A do not trigger it. Once a row turns U it
		// no longer matches RecordFlag R, so each base row is counted under the first table that
		// changed it.
		for (int i = 0; i < tableName.length; i++) {
			String sql = "update ECR_FINANCE_REPORT_BS O set O.RptDateCode=?,O.RecordFlag=?,O.OccurDate=?,O.RptDate=?,O.SessionID=? "
					+ "where O.RecordFlag=? and exists (select 1 " 
					+ "from "+tableName[i]+" TB where O.CustomerID = TB.CustomerID " 
					+ " and O.SheetYear = TB.SheetYear " 
					+ "and O.SheetType = TB.SheetType "
					+ "and O.SheetTypeDivide = TB.SheetTypeDivide " 
					+ "and TB.RecordFlag =?)";
			sqlStatement = this.conn.prepareStatement(sql);
			sqlStatement.setString(1, "20"); // 更新报送时点为20
			sqlStatement.setString(2, "U");
			sqlStatement.setString(3, ARE.getProperty("bizDate"));
			sqlStatement.setString(4, ARE.getProperty("bizDate"));
			sqlStatement.setString(5, ARE.getProperty("SessionID"));
			sqlStatement.setString(6, "R");
			sqlStatement.setString(7, "U");
			int countExect = sqlStatement.executeUpdate();
			logger.trace("通过财务报表"+tableName[i]+"反向更新基础段标志的条数："+countExect);
		}
		// A single commit after the loop makes all eight table passes take effect together or,
		// through the rollback in execute, not at all.
		conn.commit();
	}

	// 关闭数据库资源
	private void clearResource() {
		if (this.sqlStatement != null) {
			try {
				this.sqlStatement.close();
				this.sqlStatement = null;
			} catch (SQLException e) {
				logger.debug("关闭sqlStatement出错", e);
			}
		}

		if (this.conn != null) {
			try {
				this.conn.close();
				this.conn = null;
			} catch (SQLException e) {
				logger.debug(e);
			}
		}
	}
}
