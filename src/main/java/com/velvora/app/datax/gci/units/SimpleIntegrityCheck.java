/*
 * For each subject row read from the input, compares its ledger balance in SUBJECT_HISTORY with
 * the summed due-bill balance in BUSINESS_DUEBILL for every organisation and currency pair
 * gathered during prepare. prepare builds the two lookup statements, fills checkList and resolves
 * inputDate from the task property or, failing that, the latest InputDate in SUBJECT_HISTORY.
 * processRow then runs both lookups per pair, and postProcess closes the statements. The current
 * subject, organisation, currency and both balances are kept in fields, so writeLog builds its
 * message from them without parameters. Matches are logged at trace level; mismatches are logged
 * as errors and inserted into CHECK_LOG.
 */
package com.velvora.app.datax.gci.units;

import com.velvora.app.datax.gci.GCIException;
import com.velvora.are.ARE;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * <p>
 * 总分核对：对每个科目，按机构、币种组合比较科目余额与业务借据汇总余额，
 * 不平的记录写入CHECK_LOG表。
 * </p>
 */
public class SimpleIntegrityCheck extends AbstractFileImport {

	/**
	 * Written into CHECK_LOG.CheckFlow, and also limits which old rows are deleted before the
	 * first insert.
	 */
	static final String CHECK_FLOW = "3";
	static final String ERROR_CODE= "310";
	/**
	 * Balances differing by less than 0.0001 count as balanced: 100.00005 against 100.0 passes,
	 * while 100.001 against 100.0 fails.
	 */
	static final double TOLERANCE = 1E-4;  
	/**
	 * Log messages show balances with thousands grouping and two decimals, e.g. 1234567.5 prints
	 * as 1,234,567.50.
	 */
	private DecimalFormat df = new DecimalFormat("#,###,###,##0.00");

	/**
	 * These fields hold the comparison in progress so that writeLog can read it after both
	 * balances are fetched.
	 */
	private String subjectNo = null;
	private String subjectName = null;
	private String orgId = null;
	private String currencyCode = null;
	private double subjectBalance = 0.0;
	private double bizBalance = 0.0;

	String sqlSubjectBalance = null;
	String sqlBizBalance = null;

	private PreparedStatement psSubjectBalance = null;
	private PreparedStatement psBizBalance = null;
	private PreparedStatement psCheckLog = null;
	/**
	 * Static, so every instance in the same JVM shares it and SerialNo keeps increasing across
	 * them.
	 */
	private static long lastSerialNo = 0;  //上次写入CHECK_LOG表的SerialNo，
	//用于避免同一毫秒内写入时SerialNo相同
	private ArrayList checkList = null;
	/**
	 * When true, the business balance sums due bills of all subjects for the organisation and
	 * currency, not just the current subject.
	 */
	private boolean ignoreSubjectWhenGetBizBalance;
	private String inputDate = null;

	/**
	 * 初始化
	 */
	protected void prepare() throws GCIException {

		sqlSubjectBalance = "select balance from SUBJECT_HISTORY where SubjectNo=?" +
		" and OrgId=? and Currency=? and InputDate=?";
		
		// The column to sum comes from the bizBalanceField property, default Balance, and is
		// appended straight into the SQL text.
		String bizBalanceField = getProperty("bizBalanceField", "Balance");
		sqlBizBalance = new StringBuffer()
			.append("select sum(").append(bizBalanceField).append(") from BUSINESS_DUEBILL ")
			.append("where SubjectNo like ? ")	//忽略科目时传入%匹配所有科目
			.append("and MFOrgId=? ")
			.append("and BusinessCurrency=?").toString();

		ignoreSubjectWhenGetBizBalance = this.getProperty("ignoreSubjectWhenGetBizBalance", false);


		
		
		try {
			psSubjectBalance = connection.prepareStatement(sqlSubjectBalance);
			psBizBalance = connection.prepareStatement(sqlBizBalance);
		} catch (SQLException e) {
			throw new GCIException("准备换取余额的语句出错！", e);
		}

		try {
			// setCheckList also resolves inputDate, and the lookup statements are released if it
			// fails.
			setCheckList();
		} catch (SQLException e) {
			releaseResource();
			throw new GCIException("获取机构、币种组合出错！", e);
		}

		// setCheckList already filled inputDate, so this default keeps its value; the query below
		// only runs again if inputDate is still null, e.g. when SUBJECT_HISTORY is empty.
		inputDate = getTarget().getTask().getProperty("inputDate", inputDate);
		try {
			if (this.inputDate == null) {
				Statement stmt = connection.createStatement();
				ResultSet rs = null;
				rs = stmt.executeQuery("select max(InputDate) from SUBJECT_HISTORY");
				if (rs.next()) {
					inputDate = rs.getString(1);
				}
				rs.close();
				stmt.close();
			}

		} catch (SQLException e) {
			releaseResource();
			throw new GCIException("获取业务日期出错出错！", e);
		}
	
	}

	protected void postProcess() throws GCIException {
		releaseResource();
	}

	@Override
	protected void processRow() throws GCIException {
		// Any SQLException releases all statements before it is rethrown, so the lookups cannot be
		// used for later rows.
		try {
			subjectNo = fileResultSet.getString("SubjectNo");
			subjectName = fileResultSet.getString("SubjectName");
			
			String[] c;
			// Each subject is checked against every pair, including pairs with no data for it; a
			// pair with no rows on either side compares 0 with 0 and passes.
			Iterator cl = checkList.iterator();
			while (cl.hasNext()) {
				c = (String[])cl.next();
				orgId = c[0];
				currencyCode = c[1];
				//科目余额
				subjectBalance = getSubjectBalance(subjectNo, orgId, currencyCode);
				//业务汇总余额
				bizBalance = this.getBizBalance(subjectNo, orgId, currencyCode);

				// E.g. a subject balance of 120.50 against a business sum of 120.49 differs by
				// 0.01 and is logged as unbalanced.
				if (Math.abs(subjectBalance - bizBalance) < TOLERANCE) {
					writeLog(true);
				} else {
					writeLog(false);
				}
			}
		} catch (SQLException e) {
			releaseResource();
			throw new GCIException("执行校验错！", e);
		}

	}

	/**
	 * 获取某个科目在特定机构、币种的余额
	 * @param subject
	 * @param org
	 * @param currency
	 * @return
	 * @throws SQLException
	 */
	private double getSubjectBalance(String subject, String org, String currency)
	throws SQLException {
		// If no ledger row exists for the subject, organisation, currency and date, the balance
		// stays 0.
		double b = 0;
		psSubjectBalance.setString(1, subject);
		psSubjectBalance.setString(2, org);
		psSubjectBalance.setString(3, currency);
		psSubjectBalance.setString(4, inputDate);

		ResultSet rs = psSubjectBalance.executeQuery();
		if (rs.next())
			b = rs.getDouble(1);
		rs.close();
		return b;
	}

	/**
	 * 获取某个科目下的业务在特定机构、币种下的余额
	 * @param subject
	 * @param org
	 * @param currency
	 * @return
	 * @throws SQLException
	 */
	private double getBizBalance(String subject, String org, String currency)
	throws SQLException {
		// A sum over no rows still returns one row holding NULL, which getDouble reads as 0.
		double b = 0;
		if (this.ignoreSubjectWhenGetBizBalance) {
			//match all subjects when getting bizBalance
			subject = "%";
		}
		// The subject is matched with LIKE, so any % or _ inside a subject number acts as a
		// wildcard.
		psBizBalance.setString(1, subject);
		psBizBalance.setString(2, org);
		psBizBalance.setString(3, currency);
		ResultSet rs = psBizBalance.executeQuery();
		if (rs.next())
			b = rs.getDouble(1);
		rs.close();
		return b;
	}

	

	/**
	 * 获取机构、币种组合的列表，以便在为某个科目进行校验时，
	 * 能准确判断出哪些机构上的哪些币种可以参与校验
	 * @throws SQLException
	 */
	private void setCheckList() throws SQLException {
		Statement stmt = connection.createStatement();
		ResultSet rs = null;
		//获取业务日期
		this.inputDate = getTarget().getTask().getProperty("inputDate", inputDate);
		
		if (this.inputDate == null) {
			rs = stmt.executeQuery("select max(InputDate) from SUBJECT_HISTORY");
			if (rs.next()) {
				inputDate = rs.getString(1);
			}
			rs.close();
		}


		// The union drops duplicate pairs; ledger pairs are limited to inputDate, while due-bill
		// pairs are taken without a date filter.
		checkList = new ArrayList();
		// SUBJECT_HISTORY:InputDate,OrgID,Currency,
		// BUSINESS_DUEBILL:MFOrgId,BusinessCurrency 
		String sql = new StringBuffer()
		.append("select distinct OrgID,Currency from SUBJECT_HISTORY where InputDate=? ")
		.append("union ")
		.append("select distinct MFOrgId,BusinessCurrency from BUSINESS_DUEBILL").toString();
		PreparedStatement ps = connection.prepareStatement(sql);
		ps.setString(1, inputDate);
		rs = ps.executeQuery();

		String[] org_currency;
		while (rs.next()) {
			org_currency = new String[2];
			org_currency[0] = rs.getString(1);
			org_currency[1] = rs.getString(2);
			checkList.add(org_currency);
		}
		rs.close();
		ps.close();
		stmt.close();
	}

	/**
	 * 记录日志
	 * @param pass
	 */
	private void writeLog(boolean pass) {
		String inf = new StringBuffer()
		.append(" 科目=[").append(subjectNo).append("]").append(subjectName)
		.append(";机构=")
		.append(orgId).append(";币种=")
		.append(currencyCode)
		.append(";科目余额=")
		.append(df.format(subjectBalance))
		.append(";业务汇总余额=")
		.append(df.format(bizBalance))
		.append(";总分<")
		.append(pass ? "平衡>" : "不平>").toString();

		// Only mismatches reach CHECK_LOG; if the insert fails, a warning is logged and checking
		// continues.
		if (pass) {
			logger.trace(inf);
		} else {
			logger.error(inf);
			try {
				writeCheckLog(subjectNo, orgId, inf);
			} catch (SQLException e) {
				logger.warn("向CHECK_LOG表写日志失败，请从ARE日志中查看校验信息！", e);
			}
		}
	}

	/**
	 * 向CHECK_LOG表中写数据
	 * @param subjno
	 * @param orgid
	 * @param inf
	 * @throws SQLException
	 */
	private void writeCheckLog(String subjno, String orgid, String inf) throws SQLException {
		// The insert is prepared when the first mismatch occurs, and stays open until
		// releaseResource.
		if (psCheckLog == null) {
			/*
			 * SerialNo
			 * CheckFlow
			 * Occurdate
			 * LoanAccount
			 * Subject
			 * Orgid 
			 * ErrorCode
			 * ErrorDescribe
			 */

			String sqlInsertLog = " insert into CHECK_LOG" +
			"(SerialNo,CheckFlow,Occurdate,LoanAccount,Subject,Orgid,ErrorCode,ErrorDescribe) " +
			"values(?,?,?,?,?,?,?,?)";

			psCheckLog = connection.prepareStatement(sqlInsertLog);
			// checkDate is a process-wide ARE property: the first writer deletes this flow's rows
			// for inputDate and sets it, so later mismatches, even from other instances, append
			// without deleting.
			if (ARE.getProperty("checkDate") == null) {
				PreparedStatement psDelete = connection.prepareStatement(
						"delete from CHECK_LOG where Checkflow = ? and OccurDate = ?");
				psDelete.setString(1, CHECK_FLOW);
				psDelete.setString(2, inputDate);
				psDelete.executeUpdate();
				psDelete.close();
				ARE.setProperty("checkDate", inputDate);
			}

		}

		//以毫秒时间作为SerialNo
		long sn = (new Date()).getTime();  //采用毫秒
		// E.g. if the clock returns 5000 twice, the second row gets 5001; a clock that went
		// backwards also yields the last value plus one.
		if (sn <= lastSerialNo) {
			//不大于上次的值时，取上次的值加1，保证SerialNo不重复
			sn = lastSerialNo + 1;
		}
		String sMaxSerialNo = String.valueOf(sn);
		psCheckLog.setString(1, sMaxSerialNo);
		psCheckLog.setString(2, CHECK_FLOW);
		psCheckLog.setString(3, inputDate);
		psCheckLog.setString(4, ""); //# loanaccount 置空
		psCheckLog.setString(5, subjno);
		psCheckLog.setString(6, orgid);
		psCheckLog.setString(7, ERROR_CODE);
		psCheckLog.setString(8, inf);
		psCheckLog.executeUpdate();
		// Updated only after a successful insert, so a failed insert does not advance the
		// sequence.
		lastSerialNo = sn;
		logger.trace(sMaxSerialNo);
	}

	/**
	 * Close errors are logged at debug level, and each field is nulled so repeated calls do
	 * nothing; a later writeCheckLog would prepare the insert again.
	 */
	private void releaseResource() {
		if (psSubjectBalance != null) {
			try {psSubjectBalance.close();} catch (SQLException e) {logger.debug(e);}
			psSubjectBalance = null;
		}
		if (psBizBalance != null) {
			try {psBizBalance.close();} catch (SQLException e) {logger.debug(e);}
			psBizBalance = null;
		}
		if (psCheckLog != null) {
			try {psCheckLog.close();} catch (SQLException e) {logger.debug(e);}
			psCheckLog = null;
		}
	}
}
