/*
 * Checks, for each loan account updated on the latest date in Subject_History, that the change in
 * each of six balances since that account's previous history snapshot equals the net
 * debit-minus-credit of that day's matching ledger entries. execute() runs everything: it opens
 * one connection, prepares all statements once, reads the check date, clears earlier log rows for
 * this step and date, then loops over current balances with per-account parameter rebinding. Every
 * mismatch is traced and written through DBTools with CHECK_FLOW and ERROR_CODE. Amounts are
 * compared as strings produced by sub() and handleDecimal(), which both format with the same
 * two-decimal pattern.
 */
package com.velvora.app.datax.gci.units;

import com.velvora.app.datax.gci.common.DBTools;
import com.velvora.are.ARE;
import com.velvora.are.log.Log;
import com.velvora.are.task.ExecuteUnit;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;

/**
 * Task unit whose execute() result follows the convention used here: 1 when every account was
 * checked, 2 as soon as any SQLException occurs.
 */
public class ContinuityCheck extends ExecuteUnit {
	
	/** 数据库连接池 */
	protected String database;
	/** 数据库连接 */
	protected Connection connection;
	/** 错误记录接口 */
	protected DBTools errWriter;
	/** 数据库对象属性 */
	protected static final String PROPERTY_DATABASE = "database";
	/** log对象 */
	protected Log logger;
	
	// 常量定义
	static final String CHECK_FLOW = "2"; // 校验步骤
	/**
	 * CHECK_FLOW is both the key used to clear old rows in Check_Log and the flow value written
	 * with each new error, so the two must stay equal. ERROR_CODE is written unchanged on every
	 * mismatch of every category.
	 */
	static final String ERROR_CODE = "210"; // 错误代码
	
	// 定义所使用到的SQL语句
	private String sqlSelectSubjectMaxDate = ""; // 读取总账信息表当中的最大更新日期
	
	/**
	 * Binds only the occur date. The check-flow value is concatenated from CHECK_FLOW, so only
	 * this step's rows are removed.
	 */
	private String sqlDeleteCheckLog = ""; // 删除错误记录日志表的错误记录
	
	private String sqlCurrentBalance = ""; // 读取本期的贷款借据信息
	private String sqlPreviousBalance = ""; // 读取上一期的贷款借据历史信息
	
	private String sqlWasteNormalSum = ""; // 读取该日期正常金额借贷方差额
	private String sqlWasteOverdueSum = ""; // 读取该日期逾期金额借贷方差额
	private String sqlWasteDullSum = ""; // 读取该日期呆滞金额借贷方差额
	private String sqlWasteBadSum = ""; // 读取该日期呆账金额借贷方差额
	private String sqlWasteInterestSum1 = ""; // 读取该日期表内欠息金额借贷方差额
	private String sqlWasteInterestSum2 = ""; // 读取该日期表外欠息金额借贷方差额	
	
	// 定义所使用到的PreparedStatement对象
	private PreparedStatement psSelectSubjectMaxDate = null;
	
	private PreparedStatement psDeleteCheckLog = null;
	
	private PreparedStatement psCurrentBalance = null;
	private PreparedStatement psPreviousBalance = null;
	
	private PreparedStatement psWasteNormalSum = null;
	private PreparedStatement psWasteOverdueSum = null;
	private PreparedStatement psWasteDullSum = null;
	private PreparedStatement psWasteBadSum = null;
	private PreparedStatement psWasteInterestSum1 = null;
	private PreparedStatement psWasteInterestSum2 = null;
	
	// 定义所使用到的ResultSet对象
	private ResultSet rsSelectSubjectMaxDate = null;
	
	private ResultSet rsCurrentBalance = null;
	private ResultSet rsPreviousBalance = null;
	
	private ResultSet rsWasteNormalSum = null;
	private ResultSet rsWasteOverdueSum = null;
	private ResultSet rsWasteDullSum = null;
	private ResultSet rsWasteBadSum = null;
	private ResultSet rsWasteInterestSum1 = null;
	private ResultSet rsWasteInterestSum2 = null;	
	
	// 定义所使用到的入参
	protected String inputDate = ""; // 更新日期
	
	// 定义所使用到的变量
	protected String relativeSerialNo = ""; // 关联流水号
	/**
	 * Organisation of the current account, taken from MainOrgId and passed to every log entry for
	 * that account.
	 */
	protected String orgId = "";
	
	/**
	 * Both strings are produced with the "###.00" pattern, so equality means the two amounts agree
	 * after rounding to two decimals.
	 */
	protected String difference = ""; // 差额
	protected String wasteSum = ""; // 流水当中该类金额的借贷方差额
	
	protected double currentNormalBalance = 0.0; // 本期正常金额
	protected double currentOverdueBalance = 0.0; // 本期逾期金额
	protected double currentDullBalance = 0.0; // 本期呆滞金额
	protected double currentBadBalance = 0.0; // 本期呆账金额
	protected double currentInterestBalance1 = 0.0; // 本期表内欠息
	protected double currentInterestBalance2 = 0.0; // 本期表外欠息
	
	protected double previousNormalBalance = 0.0; // 上期正常金额
	protected double previousOverdueBalance = 0.0; // 上期逾期金额
	protected double previousDullBalance = 0.0; // 上期呆滞金额
	protected double previousBadBalance = 0.0; // 上期呆账金额
	protected double previousInterestBalance1 = 0.0; // 上期表内欠息
	protected double previousInterestBalance2 = 0.0; // 上期表外欠息
	
	/**
	 * Only wasteNormalSum receives fetched sums. Each category block overwrites it before
	 * formatting, so it holds the last category's sum after a row.
	 */
	protected double wasteNormalSum = 0.0;
	protected double wasteOverdueSum = 0.0;
	protected double wasteDullSum = 0.0;
	protected double wasteBadSum = 0.0;
	protected double wasteInterestSum1 = 0.0;
	protected double wasteInterestSum2 = 0.0;

	/**
	 * Single entry point. Statements are prepared once and reused for every account row, and each
	 * is closed on the success path. The connection is closed only just before returning 1.
	 */
	public int execute() {

		logger = ARE.getLog();

		// 读取ExecuteUnit的属性配置
		
		// 1. 数据库连接对象
		database = getProperty(PROPERTY_DATABASE);
		// The unit's own database property wins. The target's property is used only when the
		// unit's is null or empty.
		if ((database == null) || (database.equals(""))) {
			database = getTarget().getProperty(PROPERTY_DATABASE);
		}
		
		try {
			// 取得数据库连接，数据库连接池编号由database设置项指定
			connection = ARE.getDBConnection(this.database);
		} catch (SQLException e) {
			logger.error("Connect to database error", e);
			// Return code 2 is used for every SQL failure in this method, whether connecting,
			// preparing, querying or writing.
			return 2;
		}
		
		// 设值SQL脚本
		sqlSelectSubjectMaxDate = "SELECT MAX(InputDate) AS InputDate FROM Subject_History";
		
		// Run before any checking. It removes this step's earlier entries for the check date, so
		// the log afterwards holds only mismatches found by this run.
		sqlDeleteCheckLog = "DELETE FROM Check_Log WHERE Checkflow = '"+CHECK_FLOW+"' and OccurDate = ?";
		
		sqlCurrentBalance = "select LoanAccount, Balance, OverdueBalance, DullBalance, BadBalance, InterestBalance1, InterestBalance2, MainOrgId from Business_Putout where UpdateDate = ?";
		// Picks the account's most recent history snapshot strictly before the check date. The
		// account is bound twice and the date once, in parameter order 1, 2, 3.
		sqlPreviousBalance = "select Balance, OverdueBalance, DullBalance, BadBalance, InterestBalance1, InterestBalance2 from Business_History where InputDate = "+
							 "(select max(inputdate) from Business_History where LoanAccount = ? and inputdate < ?) and LoanAccount = ?";
		
		// The net amount is the sum of debits minus the sum of credits for one subject/type pair
		// and transaction flags '0' or '4'. nvl turns "no matching entries" into 0 instead of
		// null. The six statements differ only in OccurSubject and OccurType.
		sqlWasteNormalSum = "select nvl((sum(ActualDebitSum) - sum(ActualCreditSum)), 0) from Business_Wastebook where LoanAccount = ? and OccurDate = ? and OccurSubject = '0' and " +
				"OccurType = '0' and TransactionFlag in ('0', '4')";
		sqlWasteOverdueSum = "select nvl((sum(ActualDebitSum) - sum(ActualCreditSum)), 0) from Business_Wastebook where LoanAccount = ? and OccurDate = ? and OccurSubject = '0' and " +
				"OccurType = '1' and TransactionFlag in ('0', '4')";
		sqlWasteDullSum = "select nvl((sum(ActualDebitSum) - sum(ActualCreditSum)), 0) from Business_Wastebook where LoanAccount = ? and OccurDate = ? and OccurSubject = '0' and " +
				"OccurType = '2' and TransactionFlag in ('0', '4')";
		sqlWasteBadSum = "select nvl((sum(ActualDebitSum) - sum(ActualCreditSum)), 0) from Business_Wastebook where LoanAccount = ? and OccurDate = ? and OccurSubject = '0' and " +
				"OccurType = '3' and TransactionFlag in ('0', '4')";
		sqlWasteInterestSum1 = "select nvl((sum(ActualDebitSum) - sum(ActualCreditSum)), 0) from Business_Wastebook where LoanAccount = ? and OccurDate = ? and OccurSubject = '1' and " +
				"OccurType = '1' and TransactionFlag in ('0', '4')";
		sqlWasteInterestSum2 = "select nvl((sum(ActualDebitSum) - sum(ActualCreditSum)), 0) from Business_Wastebook where LoanAccount = ? and OccurDate = ? and OccurSubject = '1' and " +
				"OccurType = '2' and TransactionFlag in ('0', '4')";
		
		// 设置PareparedStatement对象
		try {
			// All statements are prepared before any query runs, so a bad statement fails with
			// code 2 before any log rows are deleted.
			psSelectSubjectMaxDate = connection.prepareStatement(sqlSelectSubjectMaxDate);
			
			psDeleteCheckLog = connection.prepareStatement(sqlDeleteCheckLog);
			
			psCurrentBalance = connection.prepareStatement(sqlCurrentBalance);
			psPreviousBalance = connection.prepareStatement(sqlPreviousBalance);
			
			psWasteNormalSum = connection.prepareStatement(sqlWasteNormalSum);
			psWasteOverdueSum = connection.prepareStatement(sqlWasteOverdueSum);
			psWasteDullSum = connection.prepareStatement(sqlWasteDullSum);
			psWasteBadSum = connection.prepareStatement(sqlWasteBadSum);
			psWasteInterestSum1 = connection.prepareStatement(sqlWasteInterestSum1);
			psWasteInterestSum2 = connection.prepareStatement(sqlWasteInterestSum2);
			
		} catch (SQLException e) {
			logger.error("Connect to database error", e);
			return 2;
		}
		
		// 将最大更新日期取出
		try {
			// MAX is an aggregate, so one row comes back. If Subject_History is empty its value is
			// null, and inputDate becomes null for every later query.
			rsSelectSubjectMaxDate = psSelectSubjectMaxDate.executeQuery();
			
			if(rsSelectSubjectMaxDate.next()) {
				
				inputDate = rsSelectSubjectMaxDate.getString("InputDate");
			}
			
			// This statement is closed straight away because the date is only needed once.
			if (rsSelectSubjectMaxDate != null) {
				rsSelectSubjectMaxDate.close();
				rsSelectSubjectMaxDate = null;
			}
			if (psSelectSubjectMaxDate != null) {
				psSelectSubjectMaxDate.close();
				psSelectSubjectMaxDate = null;
			}
		} catch (SQLException e) {
			logger.error("Connect to database error", e);
			return 2;
		}
		
		// 删除相关的错误记录
		try{
			// Binds the date found above, so the delete, the DBTools instance and all later
			// queries share one check date.
			psDeleteCheckLog.setString(1, inputDate);
			
			psDeleteCheckLog.executeUpdate();
			
			if (psDeleteCheckLog != null) {
				psDeleteCheckLog.close();
				psDeleteCheckLog = null;
			}
		} catch (SQLException e) {
			logger.error("Connect to database error", e);
			return 2;
		}
		
		// 初始化错误记录实例
		errWriter = new DBTools(inputDate, connection);
		
		// The current rows are those in Business_Putout whose UpdateDate equals the check date. An
		// empty result skips the loop and still returns 1.
		try {
			psCurrentBalance.setString(1, inputDate);
			
			// 开始读取
			rsCurrentBalance = psCurrentBalance.executeQuery();
			
			// Each iteration overwrites the shared fields (account, balances, org). Nothing from
			// one account carries over to the next.
			while(rsCurrentBalance.next()) {
				// 初始化关联流水号
				relativeSerialNo = rsCurrentBalance.getString("LoanAccount");
				
				// 读取该流水号的本期余额
				currentNormalBalance = rsCurrentBalance.getDouble("Balance");
				currentOverdueBalance = rsCurrentBalance.getDouble("OverdueBalance");
				currentDullBalance = rsCurrentBalance.getDouble("DullBalance");
				currentBadBalance = rsCurrentBalance.getDouble("BadBalance");
				currentInterestBalance1 = rsCurrentBalance.getDouble("InterestBalance1");
				currentInterestBalance2 = rsCurrentBalance.getDouble("InterestBalance2");
				
				// Read before the inner queries run, because those queries use other statements
				// and do not affect this result set's current row.
				orgId = rsCurrentBalance.getString("MainOrgId");
				
				// 读取该流水号的上期余额
				psPreviousBalance.setString(1, relativeSerialNo);
				// Rebinding parameters and re-executing the same statement implicitly closes its
				// previous ResultSet under JDBC rules. This is why only the last result set of
				// each inner query is closed after the loop.
				psPreviousBalance.setString(2, inputDate);
				psPreviousBalance.setString(3, relativeSerialNo);
				
				rsPreviousBalance = psPreviousBalance.executeQuery();
				if(rsPreviousBalance.next()) {
					previousNormalBalance = rsPreviousBalance.getDouble("Balance");
					previousOverdueBalance = rsPreviousBalance.getDouble("OverdueBalance");
					previousDullBalance = rsPreviousBalance.getDouble("DullBalance");
					previousBadBalance = rsPreviousBalance.getDouble("BadBalance");
					previousInterestBalance1 = rsPreviousBalance.getDouble("InterestBalance1");
					previousInterestBalance2 = rsPreviousBalance.getDouble("InterestBalance2");
				} else {
					// Without an earlier snapshot, every previous balance counts as zero. For
					// example, a new loan with a current Balance of 5000 must then show net
					// postings of 5000.00.
					previousNormalBalance = 0.0;
					previousOverdueBalance = 0.0;
					previousDullBalance = 0.0;
					previousBadBalance = 0.0;
					previousInterestBalance1 = 0.0;
					previousInterestBalance2 = 0.0;
				}
				
				// 先判断本期正常金额是否等于上期正常金额加上本期的正常金额借贷方差额
				psWasteNormalSum.setString(1, relativeSerialNo);
				// The balance check is current minus previous equals the day's net postings. For
				// example, a previous 1000.50 and a current 800.25 give "-200.25", so the entries
				// must net to -200.25.
				psWasteNormalSum.setString(2, inputDate);
				
				// Thanks to nvl, the aggregate always yields one non-null row. The else branch is
				// only a fallback.
				rsWasteNormalSum = psWasteNormalSum.executeQuery();
				if(rsWasteNormalSum.next()) {
					wasteNormalSum = rsWasteNormalSum.getDouble(1);
				} else {
					wasteNormalSum = 0.0;
				}
				
				// The difference is computed exactly through BigDecimal, while the ledger sum is
				// only formatted. Both end as two-decimal strings before comparison.
				difference = sub(currentNormalBalance, previousNormalBalance);						
				wasteSum = handleDecimal(wasteNormalSum);
				
				// This is a string comparison, so it depends on both sides using the same pattern
				// and locale. For example, zero on both sides gives ".00" and ".00".
				if(!difference.equals(wasteSum)) {
					// 错误
					ARE.getLog().trace("贷款帐户（" + relativeSerialNo + "）正常金额平衡出现问题，本期余额变化为：（"+difference+"）；流水中反映的借贷方差额为：（"+wasteSum+"）");
					
					// Argument order as passed: check flow, account, an empty field, org, error
					// code, message. The same difference and wasteSum appear in both the trace and
					// the stored message.
					errWriter.writeCheckLog(CHECK_FLOW, relativeSerialNo, "", orgId, ERROR_CODE, "贷款帐户（" + relativeSerialNo + "）正常金额平衡出现问题，本期余额变化为：（"+difference+"）；流水中反映的借贷方差额为：（"+wasteSum+"）");
					
				} else {
					ARE.getLog().trace("OK:" + orgId + "|" + relativeSerialNo);
				}
				
				// 再判断本期逾期金额是否等于上期逾期金额加上本期的逾期金额借贷方差额
				psWasteOverdueSum.setString(1, relativeSerialNo);
				psWasteOverdueSum.setString(2, inputDate);
				
				rsWasteOverdueSum = psWasteOverdueSum.executeQuery();
				if(rsWasteOverdueSum.next()) {
					// For the overdue check, the fetched sum is stored in wasteNormalSum, not in
					// wasteOverdueSum. The same holds for the dull, bad and both interest blocks
					// below.
					wasteNormalSum = rsWasteOverdueSum.getDouble(1);
				} else {
					wasteNormalSum = 0.0;
				}
				
				difference = sub(currentOverdueBalance, previousOverdueBalance);						
				wasteSum = handleDecimal(wasteNormalSum);
				
				if(!difference.equals(wasteSum)) {
					// 错误
					ARE.getLog().trace("贷款帐户（" + relativeSerialNo + "）逾期金额平衡出现问题，本期余额变化为：（"+difference+"）；流水中反映的借贷方差额为：（"+wasteSum+"）");
					
					errWriter.writeCheckLog(CHECK_FLOW, relativeSerialNo, "", orgId, ERROR_CODE, "贷款帐户（" + relativeSerialNo + "）逾期金额平衡出现问题，本期余额变化为：（"+difference+"）；流水中反映的借贷方差额为：（"+wasteSum+"）");
					
				} else {
					ARE.getLog().trace("OK:" + orgId + "|" + relativeSerialNo);
				}
				
				// 再判断本期呆滞金额是否等于上期呆滞金额加上本期的呆滞金额借贷方差额
				psWasteDullSum.setString(1, relativeSerialNo);
				psWasteDullSum.setString(2, inputDate);
				
				rsWasteDullSum = psWasteDullSum.executeQuery();
				if(rsWasteDullSum.next()) {
					wasteNormalSum = rsWasteDullSum.getDouble(1);
				} else {
					wasteNormalSum = 0.0;
				}
				
				difference = sub(currentDullBalance, previousDullBalance);						
				wasteSum = handleDecimal(wasteNormalSum);
				
				if(!difference.equals(wasteSum)) {
					// 错误
					ARE.getLog().trace("贷款帐户（" + relativeSerialNo + "）呆滞金额平衡出现问题，本期余额变化为：（"+difference+"）；流水中反映的借贷方差额为：（"+wasteSum+"）");
					
					errWriter.writeCheckLog(CHECK_FLOW, relativeSerialNo, "", orgId, ERROR_CODE, "贷款帐户（" + relativeSerialNo + "）呆滞金额平衡出现问题，本期余额变化为：（"+difference+"）；流水中反映的借贷方差额为：（"+wasteSum+"）");
					
				} else {
					ARE.getLog().trace("OK:" + orgId + "|" + relativeSerialNo);
				}
				
				// 再判断本期呆帐金额是否等于上期呆帐金额加上本期的呆帐金额借贷方差额
				psWasteBadSum.setString(1, relativeSerialNo);
				psWasteBadSum.setString(2, inputDate);
				
				rsWasteBadSum = psWasteBadSum.executeQuery();
				if(rsWasteBadSum.next()) {
					wasteNormalSum = rsWasteBadSum.getDouble(1);
				} else {
					wasteNormalSum = 0.0;
				}
				
				difference = sub(currentBadBalance, previousBadBalance);						
				wasteSum = handleDecimal(wasteNormalSum);
				
				if(!difference.equals(wasteSum)) {
					// 错误
					ARE.getLog().trace("贷款帐户（" + relativeSerialNo + "）呆帐金额平衡出现问题，本期余额变化为：（"+difference+"）；流水中反映的借贷方差额为：（"+wasteSum+"）");
					
					errWriter.writeCheckLog(CHECK_FLOW, relativeSerialNo, "", orgId, ERROR_CODE, "贷款帐户（" + relativeSerialNo + "）呆帐金额平衡出现问题，本期余额变化为：（"+difference+"）；流水中反映的借贷方差额为：（"+wasteSum+"）");
					
				} else {
					ARE.getLog().trace("OK:" + orgId + "|" + relativeSerialNo);
				}
				
				// 再判断本期表内欠息金额是否等于上期表内欠息金额加上本期的表内欠息金额借贷方差额
				psWasteInterestSum1.setString(1, relativeSerialNo);
				psWasteInterestSum1.setString(2, inputDate);
				
				rsWasteInterestSum1 = psWasteInterestSum1.executeQuery();
				if(rsWasteInterestSum1.next()) {
					wasteNormalSum = rsWasteInterestSum1.getDouble(1);
				} else {
					wasteNormalSum = 0.0;
				}
				
				difference = sub(currentInterestBalance1, previousInterestBalance1);						
				wasteSum = handleDecimal(wasteNormalSum);
				
				if(!difference.equals(wasteSum)) {
					// 错误
					ARE.getLog().trace("贷款帐户（" + relativeSerialNo + "）表内欠息金额平衡出现问题，本期余额变化为：（"+difference+"）；流水中反映的借贷方差额为：（"+wasteSum+"）");
					
					errWriter.writeCheckLog(CHECK_FLOW, relativeSerialNo, "", orgId, ERROR_CODE, "贷款帐户（" + relativeSerialNo + "）表内欠息金额平衡出现问题，本期余额变化为：（"+difference+"）；流水中反映的借贷方差额为：（"+wasteSum+"）");
					
				} else {
					ARE.getLog().trace("OK:" + orgId + "|" + relativeSerialNo);
				}
				
				// 再判断本期表外欠息金额是否等于上期表外欠息金额加上本期的表外欠息金额借贷方差额
				psWasteInterestSum2.setString(1, relativeSerialNo);
				psWasteInterestSum2.setString(2, inputDate);
				
				rsWasteInterestSum2 = psWasteInterestSum2.executeQuery();
				if(rsWasteInterestSum2.next()) {
					wasteNormalSum = rsWasteInterestSum2.getDouble(1);
				} else {
					wasteNormalSum = 0.0;
				}
				
				difference = sub(currentInterestBalance2, previousInterestBalance2);						
				wasteSum = handleDecimal(wasteNormalSum);
				
				if(!difference.equals(wasteSum)) {
					// 错误
					ARE.getLog().trace("贷款帐户（" + relativeSerialNo + "）表外欠息金额平衡出现问题，本期余额变化为：（"+difference+"）；流水中反映的借贷方差额为：（"+wasteSum+"）");
					
					errWriter.writeCheckLog(CHECK_FLOW, relativeSerialNo, "", orgId, ERROR_CODE, "贷款帐户（" + relativeSerialNo + "）表外欠息金额平衡出现问题，本期余额变化为：（"+difference+"）；流水中反映的借贷方差额为：（"+wasteSum+"）");
					
				} else {
					ARE.getLog().trace("OK:" + orgId + "|" + relativeSerialNo);
				}
					
				
			}
			
			// Closing runs in pairs, result set before its statement, and only on the success path
			// after the loop ends.
			if (rsCurrentBalance != null) {
				rsCurrentBalance.close();
				rsCurrentBalance = null;
			}
			if (psCurrentBalance != null) {
				psCurrentBalance.close();
				psCurrentBalance = null;
			}

			if(rsPreviousBalance != null) {
				rsPreviousBalance.close();
				rsPreviousBalance = null;
			}
			if(psPreviousBalance != null) {
				psPreviousBalance.close();
				psPreviousBalance = null;
			}
			
			if(rsWasteNormalSum != null) {
				rsWasteNormalSum.close();
				rsWasteNormalSum = null;
			}
			if(psWasteNormalSum != null) {
				psWasteNormalSum.close();
				psWasteNormalSum = null;
			}
			
			if(rsWasteOverdueSum != null) {
				rsWasteOverdueSum.close();
				rsWasteOverdueSum = null;
			}
			if(psWasteOverdueSum != null) {
				psWasteOverdueSum.close();
				psWasteOverdueSum = null;
			}
			
			if(rsWasteDullSum != null) {
				rsWasteDullSum.close();
				rsWasteDullSum = null;
			}
			if(psWasteDullSum != null) {
				psWasteDullSum.close();
				psWasteDullSum = null;
			}
			
			if(rsWasteBadSum != null) {
				rsWasteBadSum.close();
				rsWasteBadSum = null;
			}
			if(psWasteBadSum != null) {
				psWasteBadSum.close();
				psWasteBadSum = null;
			}
			
			if(rsWasteInterestSum1 != null) {
				rsWasteInterestSum1.close();
				rsWasteInterestSum1 = null;
			}
			if(psWasteInterestSum1 != null) {
				psWasteInterestSum1.close();
				psWasteInterestSum1 = null;
			}
			
			if(rsWasteInterestSum2 != null) {
				rsWasteInterestSum2.close();
				rsWasteInterestSum2 = null;
			}
			if(psWasteInterestSum2 != null) {
				psWasteInterestSum2.close();
				psWasteInterestSum2 = null;
			}
			
			
			// The connection is closed after all of its statements are closed. It is released here
			// only when processing completed.
			if (connection != null) {
				connection.close();
				connection = null;
			}			
			// Reaching this point means every current row was checked. Mismatches do not change
			// the return value.
			return 1;			
			
		} catch (SQLException e) {
			// Any failure inside the loop stops the run at that account. Entries already written
			// for earlier accounts are not removed here.
			logger.error("Connect to database error", e);
			return 2;
		}
		
	}
	
	/**
	 * @param sDecimal 输入的小数
	 * @return 输出的有两位小数的字符串形式
	 */
	public String handleDecimal(String sDecimal) {
		// Parses the text first, so null or non-numeric input throws from Double.parseDouble
		// rather than being formatted.
		double dTheNum = Double.parseDouble(sDecimal);
		// "###.00" always keeps two fraction digits, has no grouping and uses DecimalFormat's
		// default half-even rounding. For example, 0.5 becomes ".50" and 1234.567 becomes
		// "1234.57".
		DecimalFormat df = new DecimalFormat("###.00");
		String sTheNum = df.format(dTheNum);
		return sTheNum;
	}
	
	/**
	 * @param dDecimal 输入的小数
	 * @return 输出的有两位小数的字符串形式
	 */
	public String handleDecimal(double dDecimal) {
		
		// Same pattern as the String overload, so amounts formatted by either method can be
		// compared as strings.
		DecimalFormat df = new DecimalFormat("###.00");
		String sTheNum = df.format(dDecimal);
		
		return sTheNum;
	}
	
	/**    
	 * 两个Double数相减    
	 * @param v1 被减数    
	 * @param v2 减数    
	 * @return 两个参数的差    
	 */    
	public String sub(double v1,double v2){    
	    // Going through Double.toString builds each BigDecimal from the short decimal text instead
	    // of the binary value. For example, 0.3 - 0.1 gives exactly 0.2, where plain double
	    // subtraction gives 0.19999999999999998.
	    BigDecimal b1 = new BigDecimal(Double.toString(v1));    
	    BigDecimal b2 = new BigDecimal(Double.toString(v2));    
	    // The exact difference is turned back into a double only to reuse handleDecimal. For
	    // example, 0.2 is formatted as ".20", the form compared against wasteSum.
	    String sResult = handleDecimal(b1.subtract(b2).doubleValue()); 
	    
	    return sResult;    
	}
}
