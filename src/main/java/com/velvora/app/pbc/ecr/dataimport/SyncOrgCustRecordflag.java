/*
 * Flags enterprise customer base rows in ECR_CUST_BS for re-reporting when any of eight segment
 * tables holds an added or changed row for that customer. It then spreads the change inside four
 * segment tables so the customer's other effective rows are resent too. execute opens one
 * connection with auto-commit off, runs all five updates through updateRecordflag, and rolls back
 * on any exception. clearResource runs last in every case.
 */
package com.velvora.app.pbc.ecr.dataimport;

import com.velvora.are.ARE;
import com.velvora.are.log.Log;
import com.velvora.task.ExecuteUnit;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 导入数据后，同步企业信息基础段与各标识段的标志
 */
public class SyncOrgCustRecordflag extends ExecuteUnit {

	protected Log logger;// 日志
	protected Connection conn = null;// 数据库连接
	/**
	 * Each statement is kept in a field rather than a local so clearResource can close it
	 * whichever step failed; a null field means that step was never reached.
	 */
	protected PreparedStatement stat = null;
	protected PreparedStatement sqlStatement = null;
	protected PreparedStatement stat2 = null;
	protected PreparedStatement stat3 = null;
	protected PreparedStatement stat4 = null;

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
		// Returns 1 when all updates commit and 2 on any failure, including a failed connection.
		// On failure the open transaction is rolled back before the finally block closes the
		// connection.
		try {
			init();

			logger.info("开始更新企业信息基础段标志...");
			updateRecordflag();
			logger.info("更新企业信息基础段标志成功 ");
		} catch (Exception e) {
			try {
				if (this.conn != null) {
					this.conn.rollback();
				}
			} catch (SQLException e1) {
				logger.error(e1);
			}
			logger.error("更新企业信息基础段标志失败！", e);
			return 2;
		} finally {
			clearResource();
		}
		return 1;
	}

	/**
	 * 更新企业信息基础段标志 规则： 当企业信息非基础段信息发生变化，例如组成人员变化等情形，则标志将基础段的标志 置为U。
	 * 其他标识段、主要组成人员段、出资人段、实际控制人段中有A或U的记录时，将同一客户其余有效记录的标志由R置为U。
	 * 
	 * @throws SQLException
	 */
	private void updateRecordflag() throws SQLException {

		String[] tableName = { "ECR_CUST_IDINF", "ECR_CUST_FCSINF","ECR_CUST_MNMMBINF", 
				 "ECR_CUST_MNSHAINF", "ECR_CUST_MNHODINF", "ECR_CUST_ACTUCOTRLINF", "ECR_CUST_SPVSGATHRTYINF",
				 "ECR_CUST_COTAINF" };

		int i = 0;
		StringBuffer sql = new StringBuffer();
		sql.append(" update  ECR_CUST_BS  set  " + 
				"RecordFlag=?, OccurDate=?,RptDateCode=?,RptDate = ?,SessionID=?  " 
				+ "where RecordFlag=? and CustomerID in ( ");
		// One SELECT per table is joined with UNION, so eight names give eight subqueries and
		// seven UNION keywords. The A and U letters are literal text in the SQL, not bound
		// parameters.
		for(i = 0;i<tableName.length;i++){
			if(i!=0){
				sql.append(" union ");
			}
			
			sql.append("select CustomerID from "+tableName[i]+" where   (RecordFlag='"+"A"+"' or RecordFlag='"+"U"+"')  ");
		}
		sql.append(")");
		logger.debug(sql.toString());
		stat = conn.prepareStatement(sql.toString());
		// Parameters: the new flag U, OccurDate and RptDate both from the bizDate property, report
		// point code 20, the pending SessionID, and a match only on rows flagged R.
		stat.setString(1, "U");
		stat.setString(2, ARE.getProperty("bizDate"));
		stat.setString(3, "20");
		stat.setString(4, ARE.getProperty("bizDate"));
		stat.setString(5, ARE.getProperty("SessionID"));
		stat.setString(6, "R");
		// Only base rows still flagged R change, so rows already flagged A or U keep their flag
		// and dates.
		int countExect = stat.executeUpdate();

		// Within ECR_CUST_IDINF, R rows with EffStatus '1' become U when the same customer has an
		// A or U row there. Example: rows U, R(EffStatus 1), R(EffStatus 0) end as U, U, R. The
		// table is read through derived table A, as databases such as MySQL require when a
		// subquery reads the table being updated.
		String updateSql = 
		"UPDATE ECR_CUST_IDINF  SET RecordFlag=?,OccurDate=? WHERE RecordFlag=? AND EffStatus = '1' "
			+ "AND CustomerID  IN (SELECT customerid FROM (SELECT  CustomerID FROM ECR_CUST_IDINF "
			+ "WHERE RecordFlag IN (?,?)) A)";
		sqlStatement = this.conn.prepareStatement(updateSql);
		sqlStatement.setString(1, "U");
		sqlStatement.setString(2, ARE.getProperty("bizDate"));
		sqlStatement.setString(3, "R");
		sqlStatement.setString(4, "A");
		sqlStatement.setString(5, "U");
		int	updateOIRCCount = sqlStatement.executeUpdate();

		// The same rule is repeated here for ECR_CUST_MNMMBINF, then for ECR_CUST_MNHODINF and
		// ECR_CUST_ACTUCOTRLINF, each matched on CustomerID within its own table.
		updateSql = 
		"UPDATE ECR_CUST_MNMMBINF  SET RecordFlag=?,OccurDate=? WHERE RecordFlag=? AND EffStatus = '1' "
			+ "AND CustomerID  IN (SELECT customerid FROM (SELECT  CustomerID FROM ECR_CUST_MNMMBINF "
			+ "WHERE RecordFlag IN (?,?)) A)";
		stat2 = this.conn.prepareStatement(updateSql);
		stat2.setString(1, "U");
		stat2.setString(2, ARE.getProperty("bizDate"));
		stat2.setString(3, "R");
		stat2.setString(4, "A");
		stat2.setString(5, "U");
		int	updateSPMCount = stat2.executeUpdate();


		updateSql = 
		"UPDATE ECR_CUST_MNHODINF  SET RecordFlag=?,OccurDate=? WHERE RecordFlag=? AND EffStatus = '1' "
			+ "AND CustomerID  IN (SELECT customerid FROM (SELECT  CustomerID FROM ECR_CUST_MNHODINF "
			+ "WHERE RecordFlag IN (?,?)) A)";
		stat3 = this.conn.prepareStatement(updateSql);
		stat3.setString(1, "U");
		stat3.setString(2, ARE.getProperty("bizDate"));
		stat3.setString(3, "R");
		stat3.setString(4, "A");
		stat3.setString(5, "U");
		int	updateOIAICount = stat3.executeUpdate();

		updateSql = 
		"UPDATE ECR_CUST_ACTUCOTRLINF  SET RecordFlag=?,OccurDate=? WHERE RecordFlag=? AND EffStatus = '1' "
			+ "AND CustomerID  IN (SELECT customerid FROM (SELECT  CustomerID FROM ECR_CUST_ACTUCOTRLINF "
			+ "WHERE RecordFlag IN (?,?)) A)";
		stat4 = this.conn.prepareStatement(updateSql);
		stat4.setString(1, "U");
		stat4.setString(2, ARE.getProperty("bizDate"));
		stat4.setString(3, "R");
		stat4.setString(4, "A");
		stat4.setString(5, "U");
		int	updateREPCount = stat4.executeUpdate();

		// One commit covers all five updates, so a failure leaves none applied. The base update
		// running first misses no customer, because each segment update only touches customers
		// that already had an A or U row in a table of the union list.
		conn.commit();
		logger.trace("更新企业信息基础段标志的条数："+countExect);
		logger.trace("更新企业信息其他标识段标志的条数："+updateOIRCCount);
		logger.trace("更新企业信息主要组成人员段标志的条数："+updateSPMCount);
		logger.trace("更新企业信息出资人信息段标志的条数："+updateOIAICount);
		logger.trace("更新企业信息实际控制人段标志的条数："+updateREPCount);
	}

	// 关闭数据库资源
	private void clearResource() {
		if (stat != null) {
			try {
				stat.close();
				stat = null;
			} catch (SQLException e) {
				logger.debug("关闭stat出错", e);
			}
		}
		if (this.sqlStatement != null) {
			try {
				this.sqlStatement.close();
				this.sqlStatement = null;
			} catch (SQLException e) {
				logger.debug("关闭sqlStatement出错", e);
			}
		}
		if (stat2 != null) {
			try {
				stat2.close();
				stat2 = null;
			} catch (SQLException e) {
				logger.debug("关闭stat2出错", e);
			}
		}
		if (stat3 != null) {
			try {
				stat3.close();
				stat3 = null;
			} catch (SQLException e) {
				logger.debug("关闭stat3出错", e);
			}
		}
		if (stat4 != null) {
			try {
				stat4.close();
				stat4 = null;
			} catch (SQLException e) {
				logger.debug("关闭stat4出错", e);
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
