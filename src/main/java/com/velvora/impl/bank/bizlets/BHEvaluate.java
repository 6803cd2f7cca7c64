/*
 * Static helpers that check, create and delete EVALUATE_RECORD rows within the caller's
 * Transaction; none of them commits. Every string argument is passed through escapeSql before
 * being embedded in SQL, while the generated serial number is embedded as returned.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;

/**
 * 评级的数据访问类
 *
 */
public class BHEvaluate {

	// 转义SQL字符串中的单引号
	private static String escapeSql(String s) {
		// Doubles single quotes, so O'Neil becomes O''Neil. A null argument stays null and is then
		// concatenated into the SQL as the text null.
		return s == null ? null : s.replace("'", "''");
	}

	/**
	 * True when at least one record matches all four keys; the statement is closed before the
	 * result is returned.
	 */
	public static boolean existEvaluate(String sObjectType, String sObjectNo, String sAccountMonth, String sModelNo, Transaction sqlca) throws Exception {
		String sSql = "select 1 from EVALUATE_RECORD where ObjectType='"+escapeSql(sObjectType)+"' and ObjectNo='"+escapeSql(sObjectNo)
						+"' and AccountMonth='"+escapeSql(sAccountMonth)+"' and ModelNo ='"+escapeSql(sModelNo)+"'";
		ASResultSet rs = sqlca.getResultSet(sSql);
		boolean exists = rs.next();
		rs.getStatement().close();
		return exists;
	}
	
	public static String newEvaluate(String sObjectType, String sObjectNo, String sRelativeSerialNo, String sAccountMonth, String sModelNo, String sEvaluateDate, String sOrgID, String sUserID,
			Transaction sqlca) throws Exception {
		// Returns the generated SerialNo so that callers can later delete this exact record;
		// EvaluatePeriod is always written as '01'.
		String sSerialNo = DBKeyHelp.getSerialNo("EVALUATE_RECORD", "SerialNo", sqlca);
		String sSql = "insert into EVALUATE_RECORD ( ObjectType,ObjectNo,SerialNo,RelativeSerialNo,AccountMonth,ModelNo,EvaluateDate,OrgID,UserID,EvaluatePeriod) "+
				" values( '"+escapeSql(sObjectType)+"','"+escapeSql(sObjectNo)+"','"+sSerialNo+"','"+escapeSql(sRelativeSerialNo)+"','"+escapeSql(sAccountMonth)+"','"+escapeSql(sModelNo)+"','"+escapeSql(sEvaluateDate)+"','"+escapeSql(sOrgID)+"','"+escapeSql(sUserID)+"','01')";
		sqlca.executeSQL(sSql);
		return sSerialNo;
	}

	/**
	 * Deletes by serial number; the overload below deletes every record of the object for one
	 * month and model.
	 */
	public static void deleteEvaluate(String sObjectType, String sObjectNo, String sSerialNo, Transaction sqlca) throws Exception {
		String sSql = "delete from EVALUATE_RECORD where ObjectType='"+escapeSql(sObjectType)+"' and ObjectNo='"+escapeSql(sObjectNo)+"' and SerialNo='"+escapeSql(sSerialNo)+"'";
		sqlca.executeSQL(sSql);
	}

	public static void deleteEvaluate(String sObjectType, String sObjectNo, String sAccountMonth, String sModelNo, Transaction sqlca) throws Exception {
		String sSql = "delete from EVALUATE_RECORD where ObjectType='"+escapeSql(sObjectType)+"' and ObjectNo='"+escapeSql(sObjectNo)
						+"' and AccountMonth='"+escapeSql(sAccountMonth)+"' and ModelNo ='"+escapeSql(sModelNo)+"'";
		sqlca.executeSQL(sSql);
	}
	
}
