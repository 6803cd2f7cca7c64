/*
 * Flags guarantee account base rows in ECR_GUAR_BS for re-reporting when a segment table holds an
 * added or changed row for the account, then spreads changes back into segment rows. execute opens
 * one connection with auto-commit off, and updateRecordflag runs seven updates in a fixed order
 * and commits them once. Any exception rolls the whole batch back and yields 2 instead of 1.
 * clearResource closes the seven statement fields and then the connection.
 */
package com.velvora.app.pbc.ecr.dataimport;

import com.velvora.are.ARE;
import com.velvora.are.log.Log;
import com.velvora.task.ExecuteUnit;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 导入数据后，同步企业担保账户基础段与各标识段的标志
 */
public class SyncOrgGuarRecordflag extends ExecuteUnit {

	protected Log logger;// 日志
	protected Connection conn = null;// 数据库连接
	/**
	 * There is one field per step so clearResource can close whichever statements were prepared
	 * before a failure.
	 */
	protected PreparedStatement statement1 = null;
	protected PreparedStatement statement2 = null;
	protected PreparedStatement statement3 = null;
	protected PreparedStatement statement4 = null;
	protected PreparedStatement statement5 = null;
	protected PreparedStatement statement6 = null;
	protected PreparedStatement statement7 = null;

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

	/**
	 * 程序入口
	 */
	public int execute() {
		try {
			init();
			logger.info("开始更新企业担保账户基础段标志...");
			updateRecordflag();
			logger.info("更新企业担保账户基础段标志成功 ");
		} catch (Exception e) {
			try {
				if (this.conn != null) {
					this.conn.rollback();
				}
			} catch (SQLException e1) {
				logger.error(e1);
			}
			logger.error("更新企业担保账户基础段标志失败！", e);
			return 2;
		} finally {
			clearResource();
		}
		return 1;
	}

	/**
	 * 更新企业担保账户基础段标志 规则： 1.	基本信息段、相关还款责任人段、抵质押段或在保责任人段出现A或U时，将基础段的标志由R置为U。
	 * 2.	基础段为U且报送时点不为50时，将在保责任人段的标志由R置为U。
	 * 3.	相关还款责任人段、抵质押段中有A或U的记录时，将同一账户其余有效记录的标志由R置为U。
	 * 
	 * @throws SQLException
	 */
	private void updateRecordflag() throws SQLException {
	
		// Base rows flipped here and by statement2 get RptDateCode 50, while statements 3 and 4
		// leave RptDateCode untouched. A flipped row no longer matches RecordFlag R, so the first
		// matching statement decides the code. An account changed in both ECR_GUAR_BSINF and
		// ECR_GUAR_MOTGACTRCT gets 50; one changed only in ECR_GUAR_MOTGACTRCT keeps its earlier
		// code.
		statement1 = conn.prepareStatement(
						"update ECR_GUAR_BS "
						+ "set RecordFlag=?,OccurDate=?,RptDate = ?,RptDateCode = ?,SessionID=? " 
						+ "where RecordFlag=? "
						+ " and AcctCode in (select AcctCode from ECR_GUAR_BSINF where RecordFlag=? or RecordFlag=?)");
		// The bind order follows the SQL: four SET values and the pending SessionID, then R for the base row, then U and A
		// for the segment.
		statement1.setString(1, "U");
		statement1.setString(2, ARE.getProperty("bizDate"));
		statement1.setString(3, ARE.getProperty("bizDate"));
		statement1.setString(4, "50");
		statement1.setString(5, ARE.getProperty("SessionID"));
		statement1.setString(6, "R");
		statement1.setString(7, "U");
		statement1.setString(8, "A");
		
		int	countExect = statement1.executeUpdate();
		logger.trace("基本信息发生变化，基础段未更新，反向更新基础段的条数："+countExect);

		statement2 = conn.prepareStatement(
						"update ECR_GUAR_BS "
						+ "set RecordFlag=?,OccurDate=?,RptDate = ?,RptDateCode = ?,SessionID=? " 
						+ "where RecordFlag=? "
						+ " and AcctCode in (select EGR.AcctCode from ECR_GUAR_RLTREPYMT EGR where EGR.RecordFlag=? or EGR.RecordFlag=?)");
		statement2.setString(1, "U");
		statement2.setString(2, ARE.getProperty("bizDate"));
		statement2.setString(3, ARE.getProperty("bizDate"));
		statement2.setString(4, "50");
		statement2.setString(5, ARE.getProperty("SessionID"));
		statement2.setString(6, "R");
		statement2.setString(7, "U");
		statement2.setString(8, "A");

		countExect = statement2.executeUpdate();
		logger.trace("相关还款责任人变化，基础段未更新，反向更新基础段的条数："+countExect);

		// No RptDateCode is set here, so the bind list has seven parameters, one fewer than in the
		// first two statements.
		statement3 = conn.prepareStatement(
						"update ECR_GUAR_BS "
						+ "set RecordFlag=?,OccurDate=?,RptDate = ?,SessionID=? " 
						+ "where RecordFlag=? "
						+ " and AcctCode in (select EGM.AcctCode from ECR_GUAR_MOTGACTRCT EGM where EGM.RecordFlag=? or EGM.RecordFlag=?)");
		
		statement3.setString(1, "U");
		statement3.setString(2, ARE.getProperty("bizDate"));
		statement3.setString(3, ARE.getProperty("bizDate"));
		statement3.setString(4, ARE.getProperty("SessionID"));
		statement3.setString(5, "R");
		statement3.setString(6, "U");
		statement3.setString(7, "A");

		countExect = statement3.executeUpdate();
		logger.trace("抵质押变化，基础段未更新，反向更新基础段的条数："+countExect);
		
		statement4 = conn.prepareStatement(
						"update ECR_GUAR_BS "
						+ "set RecordFlag=?,OccurDate=?,RptDate = ?,SessionID=? " 
						+ "where RecordFlag=? "
						+ " and AcctCode in (select EGR.AcctCode from ECR_GUAR_RLTREPYMTINF EGR where EGR.RecordFlag=? or EGR.RecordFlag=?)");
		statement4.setString(1, "U");
		statement4.setString(2, ARE.getProperty("bizDate"));
		statement4.setString(3, ARE.getProperty("bizDate"));
		statement4.setString(4, ARE.getProperty("SessionID"));
		statement4.setString(5, "R");
		statement4.setString(6, "U");
		statement4.setString(7, "A");

		countExect = statement4.executeUpdate();
		logger.trace("在保责任人段发生变化，基础段未更新，反向更新基础段的条数："+countExect);
		
		// This must run after the four base updates, because it reads the U flags they set.
		// ECR_GUAR_RLTREPYMTINF rows flagged R become U for accounts whose base row is U with a
		// code other than 50, which excludes rows flipped by the first two statements. A base row
		// with a null RptDateCode also fails the <> test in SQL and is skipped.
		statement5 = conn.prepareStatement("update ECR_GUAR_RLTREPYMTINF "
				+ "set RecordFlag=?,OccurDate=?  where RecordFlag=? "
				+ " and AcctCode in (select AcctCode from ECR_GUAR_BS where RecordFlag = ? and RptDateCode <> ?)");
		statement5.setString(1, "U");
		statement5.setString(2, ARE.getProperty("bizDate"));
		statement5.setString(3, "R");
		statement5.setString(4, "U");
		statement5.setString(5, "50");
		countExect = statement5.executeUpdate();
		logger.trace("基础段发生变化且报送时点不为50，但在保责任人未变化，更新在保责任人段的条数："+countExect);
		
		// Within ECR_GUAR_RLTREPYMT, R rows with EffStatus '1' become U when the same account has
		// an A or U row there. Example: rows A, R(EffStatus 1), R(EffStatus 0) end as A, U, R. The
		// table is read through derived table A, as databases such as MySQL require when a
		// subquery reads the table being updated.
		String updateSql = 
		"UPDATE ECR_GUAR_RLTREPYMT  SET RecordFlag=?,OccurDate=? WHERE RecordFlag=? AND EffStatus = '1' "
		+ "AND AcctCode IN (SELECT AcctCode FROM (SELECT AcctCode FROM ECR_GUAR_RLTREPYMT "
		+ "WHERE RecordFlag IN (?,?)) A)";
		statement6 = this.conn.prepareStatement(updateSql);
		statement6.setString(1, "U");
		statement6.setString(2, ARE.getProperty("bizDate"));
		statement6.setString(3, "R");
		statement6.setString(4, "A");
		statement6.setString(5, "U");
		int	updateSPMCount = statement6.executeUpdate();
		logger.trace("更新企业信息相关还款责任人段标志的条数："+updateSPMCount);
		
		
		// The same rule applies to ECR_GUAR_MOTGACTRCT, matched on AcctCode within that table
		// only.
		updateSql = 
		"UPDATE ECR_GUAR_MOTGACTRCT  SET RecordFlag=?,OccurDate=? WHERE RecordFlag=? AND EffStatus = '1' "
		+ "AND AcctCode IN (SELECT AcctCode FROM (SELECT AcctCode FROM ECR_GUAR_MOTGACTRCT "
		+ "WHERE RecordFlag IN (?,?)) A)";
		statement7 = this.conn.prepareStatement(updateSql);
		statement7.setString(1, "U");
		statement7.setString(2, ARE.getProperty("bizDate"));
		statement7.setString(3, "R");
		statement7.setString(4, "A");
		statement7.setString(5, "U");
		int	updateSHLDRCount = statement7.executeUpdate();
		logger.trace("更新企业信息抵质押信息段标志的条数："+updateSHLDRCount);
	
		// One commit covers all seven updates; an exception before it leaves the transaction to
		// the rollback in execute.
		conn.commit();
	}

	// 关闭数据库资源
	private void clearResource() {
		if (statement1 != null) {
			try {
				statement1.close();
				statement1 = null;
			} catch (SQLException e) {
				logger.debug("关闭statement1出错", e);
			}
		}
		if (statement2 != null) {
			try {
				statement2.close();
				statement2 = null;
			} catch (SQLException e) {
				logger.debug("关闭statement2出错", e);
			}
		}
		if (statement3 != null) {
			try {
				statement3.close();
				statement3 = null;
			} catch (SQLException e) {
				logger.debug("关闭statement3出错", e);
			}
		}
		if (statement4 != null) {
			try {
				statement4.close();
				statement4 = null;
			} catch (SQLException e) {
				logger.debug("关闭statement4出错", e);
			}
		}
		if (statement5 != null) {
			try {
				statement5.close();
				statement5 = null;
			} catch (SQLException e) {
				logger.debug("关闭statement5出错", e);
			}
		}
		if (statement6 != null) {
			try {
				statement6.close();
				statement6 = null;
			} catch (SQLException e) {
				logger.debug("关闭statement6出错", e);
			}
		}
		if (statement7 != null) {
			try {
				statement7.close();
				statement7 = null;
			} catch (SQLException e) {
				logger.debug("关闭statement7出错", e);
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
