/*
 * Loads one pricing configuration row for the business type and customer type in the input map. It
 * keeps that row, the input map and the transaction as shared state for the calculators. The
 * constructor runs the query at once, so building an instance needs an open transaction and throws
 * when no row matches. The copied columns are then read by key through the public map or
 * getParaArrayByStr.
 */
package com.velvora.impl.szpab.xwlsd;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;

import java.util.HashMap;

public class CalculateModel {

	/**
	 * Caller-owned map: the constructor reads BUSINESSTYPE and CUSTOMERTYPE from it and keeps the
	 * same reference rather than a copy.
	 */
	public HashMap<String,String> inputArray;//参数信息，例：客户要件信息等
	public HashMap<String,String> paraArray;//配置的参数信息
	public Transaction sqlca;//交易
	public String logicClass;
	
	/**
	 * Only the first matching row is used; further rows with the same two types are ignored.
	 */
	public CalculateModel(Transaction sqlca, HashMap<String,String> inputArray) throws Exception {

		this.sqlca = sqlca;
		this.paraArray = new HashMap<String, String>();
		this.inputArray = inputArray;

		/**首先初始化参数*/
		String sSql = "SELECT * FROM SWCUSTOMER_PRICE sp WHERE sp.BUSINESSTYPE='" + escapeSql(inputArray.get("BUSINESSTYPE")) + "' and sp.CUSTOMERTYPE='" + escapeSql(inputArray.get("CUSTOMERTYPE")) + "'";
		ASResultSet rs = sqlca.getASResultSet(sSql);
		if (rs.next()) {
			paraArray.put("BUSINESSTYPE", rs.getString("BUSINESSTYPE"));
			paraArray.put("CUSTOMERTYPE", rs.getString("CUSTOMERTYPE"));
			paraArray.put("ISCUSTOMERFLAG", rs.getString("ISCUSTOMERFLAG"));
			paraArray.put("ATTRIBUTE", rs.getString("ATTRIBUTE"));
			paraArray.put("MIN_CYCLE_LOAN_TERM", rs.getString("MIN_CYCLE_LOAN_TERM"));
			paraArray.put("MAX_CYCLE_LOAN_TERM", rs.getString("MAX_CYCLE_LOAN_TERM"));
			paraArray.put("MIN_CREDIT_LOAN_TERM", rs.getString("MIN_CREDIT_LOAN_TERM"));
			paraArray.put("MAX_CREDIT_LOAN_TERM", rs.getString("MAX_CREDIT_LOAN_TERM"));
			paraArray.put("SOLID_DAY_RATE", rs.getString("SOLID_DAY_RATE"));
			paraArray.put("PRE_END_LOAN_SUM", rs.getString("PRE_END_LOAN_SUM"));
			paraArray.put("CHECK_MONTH_LOAN_SUM_PARA", rs.getString("CHECK_MONTH_LOAN_SUM_PARA"));
			paraArray.put("CHECK_MONTH_DEPOSIT_SUM_PARA", rs.getString("CHECK_MONTH_DEPOSIT_SUM_PARA"));
			paraArray.put("CHECK_MAX_LOAN_SUM_PARA", rs.getString("CHECK_MAX_LOAN_SUM_PARA"));
			paraArray.put("MIN_CHECK_BUSINESSSUM", rs.getString("MIN_CHECK_BUSINESSSUM"));
			paraArray.put("MAX_CHECK_BUSINESSSUM", rs.getString("MAX_CHECK_BUSINESSSUM"));
			paraArray.put("SERIALNO", rs.getString("SERIALNO"));
			paraArray.put("CHECK_MAX_LOAN_NO_PARA", rs.getString("CHECK_MAX_LOAN_NO_PARA"));
			// The ATTRIBUTE column also becomes logicClass, and is null when that column is null.
			this.logicClass = paraArray.get("ATTRIBUTE");
			rs.close();
		} else {
			throw new Exception("初始化配置失败，无有效配置在SWCUSTOMER_PRICE表。");
		}
	}

	/**get parameters*/
	public Object getParaArrayByStr(String s) {
		// Returns null for any key that is not among the copied columns.
		return paraArray.get(s);
	}

	/**转义SQL字符串中的单引号*/
	private static String escapeSql(String value) {
		// Doubling each single quote keeps the value inside the quoted SQL literal; a null value
		// becomes the text null, so a missing input key is matched as that text instead of
		// failing.
		return String.valueOf(value).replace("'", "''");
	}

}
