/*
 * Copies one business_contract row into business_contract_history under a fresh change serial
 * number. run fills a column map whose entries are either column names copied from the source row
 * or quoted constants for the change serial, user, date and change flag. formatInsert turns the
 * map into an INSERT ... SELECT, which runs and is committed at once; run returns null.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class DataCopyContractToHistory extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		// 取得参数--
		String sUserID = (String) this.getAttribute("UserID");
		String sToday = Sqlca.getString("Select CurDeductDate From ploan_setup");
		if (sUserID == null)
			sUserID = "";
		if (sToday == null)
			sToday = "";

		String sBCSerialNo = (String) this.getAttribute("SerialNo");
		String sItemNo = (String) this.getAttribute("ItemNo");
		if (sBCSerialNo == null)
			sBCSerialNo = "";
		if (sItemNo == null)
			sItemNo = "";

		// 生成变更历史流水号
		String sChangeSerialNo = DBFunction.getSerialNo("BUSINESS_CONTRACT_HISTORY", "ChangeSerialNo", "", Sqlca);

		// Each pair is target column then source expression; quoted entries are constants written
		// as-is, the rest copy the same-named column of the source row.
		String[][] s = {
				{ "CHANGESERIALNO", "'" + escapeLiteral(sChangeSerialNo) + "'" },
				{ "SERIALNO", "SERIALNO" },
				{ "RELATIVESERIALNO", "RELATIVESERIALNO" },
				{ "FREEZEFLAG", "FREEZEFLAG" },
				{ "PUTOUTDATE", "PUTOUTDATE" },
				{ "MATURITYDATE", "MATURITYDATE" },
				{ "BAR_CODE_NO", "BAR_CODE_NO" },
				{ "CREDITBEGINDATE", "CREDITBEGINDATE" },
				{ "CREDITENDDATE", "CREDITENDDATE" },
				{ "CustomerID", "CustomerID" },
				{ "CustomerName", "CustomerName" },
				{ "Channel", "Channel" },
				{ "EdumRatio", "EdumRatio" },
				{ "BusinessType", "BusinessType" },
				{ "Currency", "Currency" }, { "BusinessSum", "BusinessSum" },
				{ "PutOutType", "PutOutType" },
				{ "CycleFlag", "CycleFlag" },
				{ "CycleRatio", "CycleRatio" },
				{ "EDUMFEE", "EDUMFEE" },
				{ "TurnRatio", "TurnRatio" }, { "Purpose", "Purpose" },
				{ "OtherPurpose", "OtherPurpose" },
				{ "VouchType", "VouchType" }, { "LoanTerm", "LoanTerm" },
				{ "RateMode", "RateMode" },
				{ "AdjustRateType", "AdjustRateType" },
				{ "LtvValue", "LtvValue" }, { "SchemeNo", "SchemeNo" },
				{ "PAYTYPE", "PAYTYPE" },
				{ "ACCOUNTOPENFEE", "ACCOUNTOPENFEE" },
				{ "PaymentCardID", "PaymentCardID" },
				{ "MainReturnType", "MainReturnType" },
				{ "OtherReturnMethod", "OtherReturnMethod" },
				{ "ReturnPeriod", "ReturnPeriod" },
				{ "ChangeUser", "'" + escapeLiteral(sUserID) + "'" },
				{ "ChangeTime", "'" + escapeLiteral(sToday) + "'" },
				{ "ChangeFlag", "'" + escapeLiteral(sItemNo) + "'" },
				{ "BusinessRate", "BusinessRate" } };
		String sTempSql = formatInsert(s, "business_contract", "business_contract_history", "where serialno ='" + escapeLiteral(sBCSerialNo) + "'");
		Sqlca.executeSQL(sTempSql);
		// Commits on the underlying connection right after the insert instead of leaving the
		// commit to the caller.
		Sqlca.conn.commit();
		return null;
	}

	/**
	 * Joins the first entries into the target list and the second entries into the select list,
	 * dropping the leading comma. Example: {{"A","'x'"},{"B","B"}} gives INSERT INTO t2(A,B)
	 * select 'x',B from t1 followed by the where text; an empty array leaves both lists empty.
	 */
	public static String formatInsert(String[][] a, String tablename1, String tablename2, String where) {
		String sql = "";

		String targetCols = "";
		String sourceExprs = "";
		for (int i = 0; i < a.length; i++) {
			targetCols = targetCols + "," + a[i][0];
			sourceExprs = sourceExprs + "," + a[i][1];
		}
		if (targetCols.length() > 1)
			targetCols = targetCols.substring(1);
		if (sourceExprs.length() > 1)
			sourceExprs = sourceExprs.substring(1);
		sql = "INSERT INTO " + tablename2 + "(" + targetCols + ") select " + sourceExprs + " from " + tablename1 + " " + where;
		return sql;
	}

	private static String escapeLiteral(String value) {
		return String.valueOf(value).replace("'", "''");
	}
}
