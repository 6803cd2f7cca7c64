/*
 * Copies the score-detail rows of a source application into the current application and records
 * one score-total row for it. initializeCallScoreDate first finds the applying organisation and
 * uses it with scoreType to fetch a configured expression. It evaluates that expression to get a
 * version string. It calls cardDealInfo only when no detail total exists yet for the application
 * and phase. It then inserts a card_count_info summary only when none exists for the application,
 * phase and customer type. The private query, queryString and update helpers bind every parameter
 * as a string, in order.
 */
package com.velvora.scen.initMemoryOf;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import com.velvora.account.ledger.CardDetail;
import com.velvora.amarscript.Any;
import com.velvora.amarscript.Expression;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.context.ASUser;

/**
 * 拷贝评分明细并登记评分总分
 *
 */
public class InitMemoryCallScoreDate {
	/**
	 * Binds each param as a string from index 1 on the transaction's own connection; the caller
	 * owns the returned cursor and must close its statement.
	 */
	private static ResultSet query(Transaction Sqlca, String sql, String... params) throws SQLException {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			ps.setString(i + 1, params[i]);
		}
		return ps.executeQuery();
	}

	/**
	 * Gives the first column of the first row, or null when no row matches; the finally block
	 * closes the statement even when reading fails.
	 */
	private static String queryString(Transaction Sqlca, String sql, String... params) throws SQLException {
		ResultSet rs = query(Sqlca, sql, params);
		try {
			return rs.next() ? rs.getString(1) : null;
		} finally {
			rs.getStatement().close();
		}
	}

	/**
	 * Runs an insert or update with string parameters and returns the affected row count, closing
	 * the statement in every case.
	 */
	private static int update(Transaction Sqlca, String sql, String... params) throws SQLException {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/**
	 * 拷贝评分明细并登记评分总分，返回当前申请的总分
	 * 
	 * @param Sqlca
	 *            事务
	 */
	public static String initializeCallScoreDate(Transaction Sqlca,
			String sourceSerialNo, String applySerialNo, String customerType,
			String phaseNo, String customerId, String userId,
			String strCopyFlag, String ReportNo, String LOAN_COUNT_6,
			String scoreType) throws Exception {

		String sql = "";
		String sSql = "";
		String sTotalSum = "";
		ResultSet rs = null;

		// Only UserID is used later, as the inputuser of the summary row.
		ASUser curUser = new ASUser(userId, Sqlca);
		String OperateOrgID = queryString(Sqlca,
				"select OperateOrgID from Business_apply where serialno = ?",
				applySerialNo);
		// A missing application row or a null org becomes "", so the lookup below still binds a
		// value; sSql then stays "" when no config row matches.
		if (OperateOrgID == null){
			OperateOrgID = "";
		}
		rs = query(Sqlca, "select attribute1 from code_library where codeno = 'CustomerScroceCount' and Attribute7 = ? and Attribute8 = ?",
						scoreType, OperateOrgID);
		if(rs.next()){
			sSql = rs.getString("attribute1");
			if(sSql == null){
				sSql = "";
			}
		}
		rs.getStatement().close();

		// The #CUSTOMERTYPE# placeholder must be replaced before evaluation; the evaluated value
		// is stored below as Version.
		sSql = sSql.replaceAll("#CUSTOMERTYPE#",customerType);
		Any anyResult = null;
		anyResult = Expression.getExpressionValue(sSql, null);
		System.out.println("版本号:" + anyResult.toString());

		sTotalSum = queryString(Sqlca, "select TotalSum from Card_Detail where ApplySerialNo = ? and  phaseno=?",
						applySerialNo, phaseNo);
		// When the application has no detail total for this phase, the detail rows are copied from
		// the source application first, so the sum below can see them.
		if ("".equals(sTotalSum) || sTotalSum == null) {
			cardDealInfo(Sqlca, sourceSerialNo, applySerialNo, phaseNo,
					strCopyFlag);
		}
		//获取当前申请的拷贝报告编号
		String CopyReportNo = queryString(Sqlca, "select CopyReportNo from card_count_info where ApplySerialNo=? and phaseno=? and CustomeridType=? ", applySerialNo, phaseNo, customerType);
		// A null becomes "", so the insert never stores null here.
		if(CopyReportNo == null){
			CopyReportNo="";
		}
		//获取当前申请流水号的总分
		sTotalSum = queryString(Sqlca, "select totalsum from card_count_info where ApplySerialNo=? and phaseno=? and CustomeridType=? ", applySerialNo, phaseNo, customerType);
		// The summary is created once per application, phase and customer type; if a total already
		// exists, it is returned unchanged.
		if ("".equals(sTotalSum) || sTotalSum == null) {
			
			// The serial number is drawn before the sum is known, so one is consumed even when
			// nothing is inserted.
			String sContentNo = DBFunction.getSerialNo("CARD_COUNT_INFO", "SerialNo", Sqlca);// 获取SerialNo

			sql = "select sum(totalsum) as sum from card_detail where applyserialno=?"
					+ " and PhaseNo=? ";
			ResultSet rs1 = query(Sqlca, sql, applySerialNo, phaseNo);
			// A sum aggregate returns one row even with no matching details; when the converted
			// sum is empty, nothing is inserted and "0" is returned.
			if (rs1.next()) {
				sTotalSum = DataConvert.toString(rs1.getString("sum"));

				if (!sTotalSum.equals("")) {
					sSql = " insert into card_count_info(serialno,applyserialno,customerid,phaseno,totalsum,"
							+ "inputuser,inputtime,CustomeridType,flag,sendmessageflag,Version,LOAN_COUNT_6,ReportNo,CopyReportNo)"
							+ " values (?,?,?,?,?,?,?,?,'COPY','1',?,?,?,?) ";
					// The twelve placeholders take the arguments in this exact order; flag 'COPY'
					// and sendmessageflag '1' are fixed in the statement.
					update(Sqlca, sSql, sContentNo, applySerialNo, customerId,
							phaseNo, sTotalSum, curUser.UserID,
							StringFunction.getTodayNow(), customerType,
							anyResult.toString(), LOAN_COUNT_6, ReportNo,
							CopyReportNo);
				} else {
					sTotalSum = "0";
					System.out.println("------sum=" + sTotalSum);
				}
			}
			rs1.getStatement().close();
		}
		System.out.println("------sTotalSum=" + sTotalSum);
		return sTotalSum;

	}

	/**
	 * Copies each Card_Detail row of sourceSerialNo into a new row for applySerialNo under
	 * phaseNo. strCopyFlag "before" reads source phase '0010'; any other value, null included,
	 * reads '0040'.
	 */
	public static void cardDealInfo(Transaction Sqlca, String sourceSerialNo,
			String applySerialNo, String phaseNo, String strCopyFlag)
			throws Exception {
		CardDetail CardDetail = new CardDetail();
		// The writer opens on the transaction's connection, so the copied rows commit or roll back
		// with it.
		CardDetail.OpenInsertCardDetail(Sqlca.conn);
		String sql = "";
		String variableID = "";
		String variableValue = "";
		String totalsum = "";
		String expression = "";
		String expressionValue = "";
		String setNo = "";
		String appSerialNo = "";
		ResultSet rs = null;
		
		try {
			if ("before".equals(strCopyFlag)) {

				sql = "select Variableid,VariableValue,Totalsum,Expression,ExpressionValue,SetNo from Card_Detail where ApplySerialNo=?"
						+ " and phaseno='0010'";

			} else {
				sql = "select Variableid,VariableValue,Totalsum,Expression,ExpressionValue,SetNo from Card_Detail where ApplySerialNo=?"
						+ " and phaseno='0040'";
			}
			rs = query(Sqlca, sql, sourceSerialNo);
			while (rs.next()) {

				variableID = rs.getString("Variableid");
				variableValue = rs.getString("VariableValue");
				totalsum = rs.getString("Totalsum");
				expression = rs.getString("Expression");
				expressionValue = rs.getString("ExpressionValue");
				setNo = rs.getString("SetNo");
				// Each copy gets a fresh serial so that it does not collide with the source row's
				// key.
				CardDetail.setSerialNo(DBFunction.getSerialNo("Card_Detail",
						"SerialNo", Sqlca));// 获取SerialNo
				CardDetail.setApplySerialno(applySerialNo);
				CardDetail.setVariableID(variableID);
				CardDetail.setVariableValue(variableValue);
				CardDetail.setTotalSum(totalsum);
				CardDetail.setPhaseNo(phaseNo);
				CardDetail.setExpression(expression);
				CardDetail.setExpressionValue(expressionValue);
				CardDetail.setSetNo(setNo);

				CardDetail.InsertCardDetail();
				// The batch is flushed after every row rather than once at the end.
				CardDetail.executeBatch();

			}
			System.out.println("当前申请" + applySerialNo + "为拷贝" + sourceSerialNo
					+ "的评分明细信息!");
			rs.getStatement().close();

		} catch (Exception e) {
			e.printStackTrace();
			// The rollback discards all uncommitted work on the connection, including earlier
			// steps of the caller, and the exception is then rethrown.
			Sqlca.conn.rollback();
			throw e;
		} finally {
			if (null != CardDetail) {
				// Flushes any pending batch and releases the writer on both success and failure.
				CardDetail.executeBatch();
				CardDetail.close();
			}
		}

	}

}
