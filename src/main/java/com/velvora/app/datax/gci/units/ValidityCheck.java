/*
 * Checks, for each loan account whose Business_Duebill row was updated on the latest
 * Subject_History date, that the change in six balances equals that day's net debit-minus-credit
 * from Business_Wastebook. A Check_Log row is written for each category that does not match.
 * execute() runs strictly in order: resolve the database, connect, prepare every statement, read
 * the date, clear this check's earlier log rows for that date, then loop over accounts. Both sides
 * of each comparison become two-decimal strings through sub and handleDecimal and are compared
 * with equals. It returns 1 on completion and 2 on any SQLException.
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
 * <p>ValidityCheck</p>
 * <p>贷款账户正常、逾期、呆滞、呆帐、表内欠息、表外欠息金额平衡检验</p>
 * <p>功能：对 <code>Business_Duebill</code>、<code>Business_Wastebook</code>、<code>Business_History</code>表中的
 * 贷款账户本期余额变化与流水借贷方差额是否平衡进行检验</p>
 * 
 */
public class ValidityCheck extends ExecuteUnit {

	/**
	 * 连接的数据库名称
	 */
	protected String database;
	/**
	 * 数据库连接
	 */
	protected Connection connection;
	/**
	 * 错误写入对象
	 */
	protected DBTools errWriter;
	/**
	 * 数据库配置
	 */
	protected static final String PROPERTY_DATABASE = "database";

	/**
	 * Assigned at the start of execute; every failure path logs through it before returning 2.
	 */
	protected Log logger;
	
	/* Check_Log表信息 */
	static final String CHECK_FLOW = "2";
	/**
	 * Passed with every mismatch row. CHECK_FLOW is both written with each row and used as the
	 * delete filter, so a rerun for the same date removes only this check's earlier rows for that
	 * date.
	 */
	static final String  ERROR_CODE = "210";
	
	/* 保存SQL语句 */
	private String sqlSelectSubjectMaxDate = "";
	/**
	 * Each SQL text is assigned at the start of execute and is then only read by the matching
	 * prepareStatement call.
	 */
	private String sqlDeleteCheckLog = "";
	private String sqlCurrentBalance = "";
	private String sqlPreviousBalance = "";
	private String sqlWasteNormalSum = "";
	private String sqlWasteOverdueSum = "";
	private String sqlWasteDullSum = "";
	private String sqlWasteBadSum = "";
	private String sqlWasteInterestSum1 = "";
	private String sqlWasteInterestSum2 = "";
	
	/* 预编译SQL句柄 */
	private PreparedStatement psSelectSubjectMaxDate = null;
	/**
	 * Each statement is prepared once and reused for every account; each is closed and set to null
	 * after its last use.
	 */
	private PreparedStatement psDeleteCheckLog = null;
	private PreparedStatement psCurrentBalance = null;
	private PreparedStatement psPreviousBalance = null;
	private PreparedStatement psWasteNormalSum = null;
	private PreparedStatement psWasteOverdueSum = null;
	private PreparedStatement psWasteDullSum = null;
	private PreparedStatement psWasteBadSum = null;
	private PreparedStatement psWasteInterestSum1 = null;
	private PreparedStatement psWasteInterestSum2 = null;

	/* 保存SQL语句结果 */
	private ResultSet rsSelectSubjectMaxDate = null;
	/**
	 * The per-account result sets are reassigned on every loop pass; they are closed only once,
	 * after the loop.
	 */
	private ResultSet rsCurrentBalance = null;
	private ResultSet rsPreviousBalance = null;
	private ResultSet rsWasteNormalSum = null;
	private ResultSet rsWasteOverdueSum = null;
	private ResultSet rsWasteDullSum = null;
	private ResultSet rsWasteBadSum = null;
	private ResultSet rsWasteInterestSum1 = null;
	private ResultSet rsWasteInterestSum2 = null;
	
	/* 保存变量数据 */
	protected String inputDate = "";
	protected String relativeSerialNo = "";
	protected String orgId = "";
	protected String difference = ""; //合同余额变化
	protected String wasteSum = "";	  //生成流水反映的借差额
	
	/**
	 * Balances of the account currently being checked, read from its Business_Duebill row;
	 * overwritten for each account.
	 */
	protected double currentNormalBalance = 0;
	protected double currentOverdueBalance = 0;
	protected double currentDullBalance = 0;
	protected double currentBadBalance = 0;
	protected double currentInterestBalance1 = 0;
	protected double currentInterestBalance2 = 0;
	
	/**
	 * Balances from the most recent Business_History row dated before inputDate, or 0 when the
	 * account has no such row.
	 */
	protected double previousNormalBalance = 0;
	protected double previousOverdueBalance = 0;
	protected double previousDullBalance = 0;
	protected double previousBadBalance = 0;
	protected double previousInterestBalance1 = 0;
	protected double previousInterestBalance2 = 0;
	
	/**
	 * wasteNormalSum holds the wastebook net for whichever category is being compared; the loop
	 * reuses it for all six categories in turn.
	 */
	protected double wasteNormalSum = 0;
	protected double wasteOverdueSum = 0;
	protected double wasteDullSum = 0;
	protected double wasteBadSum = 0;
	protected double wasteInterestSum1 = 0;
	protected double wasteInterestSum2 = 0;
	
	/**
	 * ValidityCheck.execute()
	 * @see com.velvora.are.task.ExecuteUnit#execute()
	 */
	public int execute() {
		// The logger is set before anything else so that the connection failure path below can
		// already log.
		logger = ARE.getLog();

		//1.设置数据库
		database = getProperty(PROPERTY_DATABASE);
		// The task's own property wins; the target's property is used only when the task's is null
		// or empty.
		if (database == null || database.equals(""))
			database = getTarget().getProperty(PROPERTY_DATABASE);
		
		try{
			// A failed connection ends the run with 2, before any statement is prepared or any row
			// is deleted.
			connection = ARE.getDBConnection(database);
		} catch (SQLException e) {
			logger.error("Connect to database error", e);
			return 2;
		}
		
		//2.初始化SQL
		//2.1 获取科目历史表最新数据日期
		sqlSelectSubjectMaxDate = "SELECT MAX(InputDate) AS InputDate FROM Subject_History";
		//2.2 删除目标表中当前日期的数据
		sqlDeleteCheckLog = "DELETE FROM Check_Log WHERE Checkflow = '"+CHECK_FLOW+"' and OccurDate = ?";
		//2.3 读取贷款借据表
		sqlCurrentBalance = "select SerialNo, NormalBalance, OverdueBalance, DullBalance, BadBalance, InterestBalance1, "
                  		+ "InterestBalance2, MfOrgID from Business_Duebill where UpdateDate = ?";
		//2.4 获取贷款历史表数据
		sqlPreviousBalance = "select NormalBalance, OverdueBalance, DullBalance, BadBalance, InterestBalance1, InterestBalance2 "
			+ "from Business_History where InputDate = (select max(inputdate) from Business_History where SerialNo = ? "
			+ "and inputdate < ?) and SerialNo = ?";
		//2.5 读取贷款流水正常类数据
		sqlWasteNormalSum = "select nvl((sum(ActualDebitSum) - sum(ActualCreditSum)), 0) from Business_Wastebook "
			+ "where RelativeSerialNo = ? and OccurDate = ? and OccurSubject = '0' and OccurType = '0' "
			+ "and TransactionFlag in ('0', '4')";
		//2.6 读取贷款流水逾期类数据
		sqlWasteOverdueSum = "select nvl((sum(ActualDebitSum) - sum(ActualCreditSum)), 0) from Business_Wastebook "
			+ "where RelativeSerialNo = ? and OccurDate = ? and OccurSubject = '0' and OccurType = '1' "
			+ "and TransactionFlag in ('0', '4')";
		//2.7 读取贷款流水呆滞类数据
		sqlWasteDullSum = "select nvl((sum(ActualDebitSum) - sum(ActualCreditSum)), 0) from Business_Wastebook "
			+ "where RelativeSerialNo = ? and OccurDate = ? and OccurSubject = '0' and OccurType = '2' "
			+ "and TransactionFlag in ('0', '4')";
		//2.8 读取贷款流水呆账类数据
		sqlWasteBadSum = "select nvl((sum(ActualDebitSum) - sum(ActualCreditSum)), 0) from Business_Wastebook "
			+ "where RelativeSerialNo = ? and OccurDate = ? and OccurSubject = '0' and OccurType = '3' "
			+ "and TransactionFlag in ('0', '4')";
		//2.9 读取贷款流水表内欠息类数据
		sqlWasteInterestSum1 = "select nvl((sum(ActualDebitSum) - sum(ActualCreditSum)), 0) from Business_Wastebook "
			+ "where RelativeSerialNo = ? and OccurDate = ? and OccurSubject = '1' and OccurType = '1' "
			+ "and TransactionFlag in ('0', '4')";
		//2.10 读取贷款流水表外欠息类数据
		sqlWasteInterestSum2 = "select nvl((sum(ActualDebitSum) - sum(ActualCreditSum)), 0) from Business_Wastebook "
			+ "where RelativeSerialNo = ? and OccurDate = ? and OccurSubject = '1' and OccurType = '2' "
			+ "and TransactionFlag in ('0', '4')";
		
		//3.生成预编译SQL句柄
		try {
			//4.1 预编译源表SQL 
			psSelectSubjectMaxDate = connection.prepareStatement(sqlSelectSubjectMaxDate);
			//4.2 预编译删除目标表SQL
			psDeleteCheckLog = connection.prepareStatement(sqlDeleteCheckLog);
			//4.3 预编译读取借据表SQL
			psCurrentBalance = connection.prepareStatement(sqlCurrentBalance);
			//4.4 预编译读取期间初表数据SQL
			psPreviousBalance = connection.prepareStatement(sqlPreviousBalance);
			//4.5 预编译读取流水表SQL
			psWasteNormalSum = connection.prepareStatement(sqlWasteNormalSum);
			//4.6 预编译读取流水表SQL
			psWasteOverdueSum = connection.prepareStatement(sqlWasteOverdueSum);
			//4.7 预编译读取流水表SQL
			psWasteDullSum = connection.prepareStatement(sqlWasteDullSum);
			//4.8 预编译读取流水表SQL
			psWasteBadSum = connection.prepareStatement(sqlWasteBadSum);
			//4.9 预编译读取流水表SQL
			psWasteInterestSum1 = connection.prepareStatement(sqlWasteInterestSum1);
			//4.10 预编译读取流水表SQL
			psWasteInterestSum2 = connection.prepareStatement(sqlWasteInterestSum2);
		} catch (SQLException e) {
			// Any prepare failure ends the run here with 2; statements prepared before it stay
			// open.
			logger.error("Connect to database error", e);
			return 2;
		}
		
		//5.读取最新数据日期
		try {
			// An aggregate with no GROUP BY returns one row. If Subject_History is empty, MAX
			// yields SQL NULL, which getString returns as null.
			rsSelectSubjectMaxDate= psSelectSubjectMaxDate.executeQuery();

			if (rsSelectSubjectMaxDate.next()) {
				inputDate = rsSelectSubjectMaxDate.getString("InputDate");
			}
			
			// Only the single date is needed, so this result set and statement are closed at once
			// rather than in the final cleanup.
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
		
		//6.初始化错误类信息 
		try {
			// Deleting this check's rows for the date before writing any new ones keeps a rerun
			// for the same date from piling up duplicate log rows.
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
		// Built only after inputDate is known, because the date is passed to it; it also receives
		// the shared connection.
		errWriter = new DBTools(inputDate, connection);

		// 数据分析及写入目标表
		try {
			//1 读取借据表
			psCurrentBalance.setString(1, inputDate);
			// Only accounts whose UpdateDate equals inputDate are checked. Accounts not updated
			// that day are skipped entirely.
			rsCurrentBalance = psCurrentBalance.executeQuery();
			
			while (rsCurrentBalance.next()) {
				//1.1 赋值
				relativeSerialNo = rsCurrentBalance.getString("SerialNo");
				// JDBC getDouble returns 0 for SQL NULL, so a NULL balance column is treated as 0
				// in the comparison.
				currentNormalBalance = rsCurrentBalance.getDouble("NormalBalance");
				currentOverdueBalance = rsCurrentBalance.getDouble("OverdueBalance");
				currentDullBalance = rsCurrentBalance.getDouble("DullBalance");
				currentBadBalance = rsCurrentBalance.getDouble("BadBalance");
				currentInterestBalance1 = rsCurrentBalance.getDouble("InterestBalance1");
				currentInterestBalance2 = rsCurrentBalance.getDouble("InterestBalance2");
				
				orgId = rsCurrentBalance.getString("MfOrgID");
				
				//1.2 读取历史表
				psPreviousBalance.setString(1, relativeSerialNo);
				// Parameters 1 and 3 are the same serial number: the subquery finds that account's
				// latest history date strictly before inputDate, and the outer query reads the row
				// for that date.
				psPreviousBalance.setString(2, inputDate);
				psPreviousBalance.setString(3, relativeSerialNo);
				rsPreviousBalance = psPreviousBalance.executeQuery();
				
				//1.3 赋值
				if(rsPreviousBalance.next()){
					previousNormalBalance = rsPreviousBalance.getDouble("NormalBalance");
					previousOverdueBalance = rsPreviousBalance.getDouble("OverdueBalance");
					previousDullBalance = rsPreviousBalance.getDouble("DullBalance");
					previousBadBalance = rsPreviousBalance.getDouble("BadBalance");
					previousInterestBalance1 = rsPreviousBalance.getDouble("InterestBalance1");
					previousInterestBalance2 = rsPreviousBalance.getDouble("InterestBalance2");
				}else{
					// With no earlier history, the whole current balance must come from today's
					// flow. Example: a new loan with NormalBalance 5000 and a 5000 debit gives
					// "5000.00" on both sides, so it passes.
					previousNormalBalance = 0;
					previousOverdueBalance = 0;
					previousDullBalance = 0;
					previousBadBalance = 0;
					previousInterestBalance1 = 0;
					previousInterestBalance2 = 0;
				}
				
				//2.1 读取流水表
				psWasteNormalSum.setString(1, relativeSerialNo);
				psWasteNormalSum.setString(2, inputDate);
				rsWasteNormalSum = psWasteNormalSum.executeQuery();
				
				//2.2 赋值
				if(rsWasteNormalSum.next()){
					// The nvl in the query turns a NULL net, as when no wastebook rows match, into
					// 0.
					wasteNormalSum = rsWasteNormalSum.getDouble(1);
				}else{
					wasteNormalSum = 0;
				}
				
				//3.1 判断是否平衡
				difference = sub(currentNormalBalance, previousNormalBalance);
				wasteSum = handleDecimal(wasteNormalSum);
				
				// Both values go through the same "###.00" formatting, so amounts that round to
				// the same cents compare equal even if the doubles differ slightly.
				if(!difference.equals(wasteSum)){
					//3.3 打印错误日志
					ARE.getLog().trace("贷款帐户（"+relativeSerialNo
										+"）正常金额平衡出现问题，"
										+"本期余额变化为：（"+difference+"）；"
										+"流水中反映的借贷方差额为：（"+wasteSum+"）");
					
					//3.4 记录错误信息
					errWriter.writeCheckLog(CHECK_FLOW, relativeSerialNo, "", orgId, ERROR_CODE, 
							"贷款帐户（"+relativeSerialNo
							+"）正常金额平衡出现问题，"
							+"本期余额变化为：（"+difference+"）；"
							+"流水中反映的借贷方差额为：（"+wasteSum+"）");
				}else {
					// An OK line is traced per category, so a fully balanced account produces six
					// OK traces.
					ARE.getLog().trace("OK:"+orgId+"|"+relativeSerialNo);
				}
				
				//2.1 读取流水表
				psWasteOverdueSum.setString(1, relativeSerialNo);
				psWasteOverdueSum.setString(2, inputDate);
				rsWasteOverdueSum = psWasteOverdueSum.executeQuery();
				
				//2.2 赋值
				if(rsWasteOverdueSum.next()){
					// The overdue category is checked against wastebook rows with OccurSubject '0'
					// and OccurType '1'.
					wasteNormalSum = rsWasteOverdueSum.getDouble(1);
				}else{
					wasteNormalSum = 0;
				}
				
				//3.1 判断是否平衡
				difference = sub(currentOverdueBalance, previousOverdueBalance);
				wasteSum = handleDecimal(wasteNormalSum);
				
				if(!difference.equals(wasteSum)){
					//3.3 打印错误日志
					ARE.getLog().trace("贷款帐户（"+relativeSerialNo
										+"）逾期金额平衡出现问题，"
										+"本期余额变化为：（"+difference+"）；"
										+"流水中反映的借贷方差额为：（"+wasteSum+"）");
					
					//3.4 记录错误信息
					errWriter.writeCheckLog(CHECK_FLOW, relativeSerialNo, "", orgId, ERROR_CODE, 
							"贷款帐户（"+relativeSerialNo
							+"）逾期金额平衡出现问题，"
							+"本期余额变化为：（"+difference+"）；"
							+"流水中反映的借贷方差额为：（"+wasteSum+"）");
				}else {
					ARE.getLog().trace("OK:"+orgId+"|"+relativeSerialNo);
				}
				
				//2.1 读取流水表
				psWasteDullSum.setString(1, relativeSerialNo);
				psWasteDullSum.setString(2, inputDate);
				rsWasteDullSum = psWasteDullSum.executeQuery();
				
				//2.2 赋值
				if(rsWasteDullSum.next()){
					// The dull category uses OccurSubject '0' and OccurType '2'.
					wasteNormalSum = rsWasteDullSum.getDouble(1);
				}else{
					wasteNormalSum = 0;
				}
				
				//3.1 判断是否平衡
				difference = sub(currentDullBalance, previousDullBalance);
				wasteSum = handleDecimal(wasteNormalSum);
				
				if(!difference.equals(wasteSum)){
					//3.3 打印错误日志
					ARE.getLog().trace("贷款帐户（"+relativeSerialNo
										+"）呆滞金额平衡出现问题，"
										+"本期余额变化为：（"+difference+"）；"
										+"流水中反映的借贷方差额为：（"+wasteSum+"）");
					
					//3.4 记录错误信息
					errWriter.writeCheckLog(CHECK_FLOW, relativeSerialNo, "", orgId, ERROR_CODE, 
							"贷款帐户（"+relativeSerialNo
							+"）呆滞金额平衡出现问题，"
							+"本期余额变化为：（"+difference+"）；"
							+"流水中反映的借贷方差额为：（"+wasteSum+"）");
				}else {
					ARE.getLog().trace("OK:"+orgId+"|"+relativeSerialNo);
				}
				
				//2.1 读取流水表
				psWasteBadSum.setString(1, relativeSerialNo);
				psWasteBadSum.setString(2, inputDate);
				rsWasteBadSum = psWasteBadSum.executeQuery();
				
				//2.2 赋值
				if(rsWasteBadSum.next()){
					// The bad-debt category uses OccurSubject '0' and OccurType '3'.
					wasteNormalSum = rsWasteBadSum.getDouble(1);
				}else{
					wasteNormalSum = 0;
				}
				
				//3.1 判断是否平衡
				difference = sub(currentBadBalance, previousBadBalance);
				wasteSum = handleDecimal(wasteNormalSum);
				
				if(!difference.equals(wasteSum)){
					//3.3 打印错误日志
					ARE.getLog().trace("贷款帐户（"+relativeSerialNo
										+"）呆帐金额平衡出现问题，"
										+"本期余额变化为：（"+difference+"）；"
										+"流水中反映的借贷方差额为：（"+wasteSum+"）");
					
					//3.4 记录错误信息
					errWriter.writeCheckLog(CHECK_FLOW, relativeSerialNo, "", orgId, ERROR_CODE, 
							"贷款帐户（"+relativeSerialNo
							+"）呆帐金额平衡出现问题，"
							+"本期余额变化为：（"+difference+"）；"
							+"流水中反映的借贷方差额为：（"+wasteSum+"）");
				}else {
					ARE.getLog().trace("OK:"+orgId+"|"+relativeSerialNo);
				}
				
				//2.1 读取流水表
				psWasteInterestSum1.setString(1, relativeSerialNo);
				psWasteInterestSum1.setString(2, inputDate);
				rsWasteInterestSum1 = psWasteInterestSum1.executeQuery();
				
				//2.2 赋值
				if(rsWasteInterestSum1.next()){
					// InterestBalance1 is compared with wastebook rows where OccurSubject is '1'
					// and OccurType is '1'.
					wasteNormalSum = rsWasteInterestSum1.getDouble(1);
				}else{
					wasteNormalSum = 0;
				}
				
				//3.1 判断是否平衡
				difference = sub(currentInterestBalance1, previousInterestBalance1);
				wasteSum = handleDecimal(wasteNormalSum);
				
				if(!difference.equals(wasteSum)){
					//3.3 打印错误日志
					ARE.getLog().trace("贷款帐户（"+relativeSerialNo
										+"）表内欠息金额平衡出现问题，"
										+"本期余额变化为：（"+difference+"）；"
										+"流水中反映的借贷方差额为：（"+wasteSum+"）");
					
					//3.4 记录错误信息
					errWriter.writeCheckLog(CHECK_FLOW, relativeSerialNo, "", orgId, ERROR_CODE, 
							"贷款帐户（"+relativeSerialNo
							+"）表内欠息金额平衡出现问题，"
							+"本期余额变化为：（"+difference+"）；"
							+"流水中反映的借贷方差额为：（"+wasteSum+"）");
				}else {
					ARE.getLog().trace("OK:"+orgId+"|"+relativeSerialNo);
				}
				
				//2.1 读取流水表
				psWasteInterestSum2.setString(1, relativeSerialNo);
				psWasteInterestSum2.setString(2, inputDate);
				rsWasteInterestSum2 = psWasteInterestSum2.executeQuery();
				
				//2.2 赋值
				if(rsWasteInterestSum2.next()){
					// InterestBalance2 is compared with rows where OccurSubject is '1' and
					// OccurType is '2'; this is the last of the six checks for the account.
					wasteNormalSum = rsWasteInterestSum2.getDouble(1);
				}else{
					wasteNormalSum = 0;
				}
				
				//3.1 判断是否平衡
				difference = sub(currentInterestBalance2, previousInterestBalance2);
				wasteSum = handleDecimal(wasteNormalSum);
				
				if(!difference.equals(wasteSum)){
					//3.3 打印错误日志
					ARE.getLog().trace("贷款帐户（"+relativeSerialNo
										+"）表外欠息金额平衡出现问题，"
										+"本期余额变化为：（"+difference+"）；"
										+"流水中反映的借贷方差额为：（"+wasteSum+"）");
					
					//3.4 记录错误信息
					errWriter.writeCheckLog(CHECK_FLOW, relativeSerialNo, "", orgId, ERROR_CODE, 
							"贷款帐户（"+relativeSerialNo
							+"）表外欠息金额平衡出现问题，"
							+"本期余额变化为：（"+difference+"）；"
							+"流水中反映的借贷方差额为：（"+wasteSum+"）");
				}else {
					ARE.getLog().trace("OK:"+orgId+"|"+relativeSerialNo);
				}
				
			}
			// Cleanup runs after the loop because the statements were reused for every account. If
			// no account matched the date, the per-account result sets are still null and are
			// skipped.
			if (rsCurrentBalance != null) {
				rsCurrentBalance.close();
				rsCurrentBalance = null;
			}
			if (psCurrentBalance != null) {
				psCurrentBalance.close();
				psCurrentBalance = null;
			}
			if (rsPreviousBalance != null) {
				rsPreviousBalance.close();
				rsPreviousBalance = null;
			}
			if (psPreviousBalance != null) {
				psPreviousBalance.close();
				psPreviousBalance = null;
			}
			if (rsWasteNormalSum != null) {
				rsWasteNormalSum.close();
				rsWasteNormalSum = null;
			}
			if (psWasteNormalSum != null) {
				psWasteNormalSum.close();
				psWasteNormalSum = null;
			}
			if (rsWasteOverdueSum != null) {
				rsWasteOverdueSum.close();
				rsWasteOverdueSum = null;
			}
			if (psWasteOverdueSum != null) {
				psWasteOverdueSum.close();
				psWasteOverdueSum = null;
			}
			if (rsWasteDullSum != null) {
				rsWasteDullSum.close();
				rsWasteDullSum = null;
			}
			if (psWasteDullSum != null) {
				psWasteDullSum.close();
				psWasteDullSum = null;
			}
			if (rsWasteBadSum != null) {
				rsWasteBadSum.close();
				rsWasteBadSum = null;
			}
			if (psWasteBadSum != null) {
				psWasteBadSum.close();
				psWasteBadSum = null;
			}
			if (rsWasteInterestSum1 != null) {
				rsWasteInterestSum1.close();
				rsWasteInterestSum1 = null;
			}
			if (psWasteInterestSum1 != null) {
				psWasteInterestSum1.close();
				psWasteInterestSum1 = null;
			}
			if (rsWasteInterestSum2 != null) {
				rsWasteInterestSum2.close();
				rsWasteInterestSum2 = null;
			}
			if (psWasteInterestSum2 != null) {
				psWasteInterestSum2.close();
				psWasteInterestSum2 = null;
			}
			// The connection is closed last, after every statement that was created from it.
			if (connection != null) {
				connection.close();
				connection = null;
			}
		}
		catch (SQLException e) {
			// An exception in any account stops the loop there and returns 2; accounts after it
			// are not checked.
			logger.error("Connect to database error", e);
			return 2;
		}
		
		// The return value reports only that the run completed. Mismatches found are reported
		// through Check_Log rows and traces, not through this value.
		return 1;
	}

	/**
	 * Parses the text and formats it exactly as the double overload does; text that is not a
	 * number makes parseDouble throw NumberFormatException.
	 */
	public String handleDecimal(String sDecimal) {		
		double dTheNum = Double.parseDouble(sDecimal);
		
	    // "###.00" always prints two decimals, adds no grouping separator and no leading zero
	    // below 1. For example, 1234.5 gives "1234.50", 0 gives ".00" and -0.5 gives "-.50".
	    DecimalFormat df = new DecimalFormat("###.00");
	    
	    String sTheNum = df.format(dTheNum);
	    return sTheNum;
	}
	
	/**
	 * The wastebook net is formatted here, so its string can be compared directly with the string
	 * from sub.
	 */
	public String handleDecimal(double dDecimal) {
	    DecimalFormat df = new DecimalFormat("###.00");
	    
	    String sTheNum = df.format(dDecimal);
	    return sTheNum;
	}
	
	public String sub(double v1,double v2){   
        // Going through Double.toString makes BigDecimal subtract the short decimal forms. For
        // example, 0.3 minus 0.1 gives exactly 0.2, where double subtraction gives
        // 0.19999999999999998.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));   
        BigDecimal b2 = new BigDecimal(Double.toString(v2));   
        // The exact difference is turned back into a double and formatted like the wastebook side,
        // so both strings share one format.
        String sResult = handleDecimal(b1.subtract(b2).doubleValue());
        return sResult; 
     }   
}
