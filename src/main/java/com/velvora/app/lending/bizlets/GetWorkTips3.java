/*
 * Computes daily workflow statistics for two loan products from the flow tables and stores them in
 * code_library rows. The results live in instance fields that are shared by a select method and
 * its matching update method. On one instance, selectBusinessXYD must run before
 * updateCodeLibLibraryXYD, and selectBusinessJLT before updateCodeLibLibraryJLT, because the
 * update methods only write what the last select left behind. Every query result comes back as a
 * single value from Sqlca.getString and is converted with DataConvert.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;

public class GetWorkTips3 {

	/**
	 * Connection used for every query and update; it is supplied by the caller and is never
	 * committed or closed here.
	 */
	private Transaction Sqlca = null;
	private int iWorkNum = 0;
	/**
	 * Fields named Doing hold counts of tasks whose ENDTIME is still null. Fields named Complete
	 * hold counts of tasks that began on the business date.
	 */
	private int iZXDoingWorkNum = 0;
	private int iZXCompleteWorkNum = 0;
	private int iSPDoingWorkNum = 0;
	private int iSPCompleteWorkNum = 0;
	private int iSPAgreeWorkNum = 0;
	/**
	 * Sum of approved amounts, filled by the select methods and written as text by the update
	 * methods.
	 */
	private double dSPAgreeBusinissSum = 0.0D;
	private int iCZSCDoingWorkNum = 0;
	private int iCZSCCompleteWorkNum = 0;
	private int iCZSCAgreeWorkNum = 0;
	private double dCZSCAgreeBusinissSum = 0.0D;
	private int iZKDoingWorkNum = 0;
	private int iZKCompleteWorkNum = 0;
	/**
	 * Time the last select finished, stored in attribute6 of the 01 row.
	 */
	private String sUpdateTime = "";

	public GetWorkTips3(Transaction sqlca) {
		this.Sqlca = sqlca;
	}

	/**
	 * Fills every field for business type 1140100 and flows CB0050, CB0055 and CB0056. It resets
	 * all fields first, so a query that throws leaves the fields not yet reached at zero.
	 */
	public void selectBusinessXYD() throws Exception {
		this.cleanParams();
		System.out.println("新一贷统计");

		String sToday = "";
		String sBusinessType = "1140100";
		// Despite the variable name, this is the system business date. BeginTime is matched as a
		// text prefix (date plus %), so stored timestamps must begin with the same date format.
		// CurBeginDate is compared for equality instead.
		String sYesterday = SystemConfig.getBusinessDate(Sqlca.conn);
		// Counts intake tasks (phase 0010) for this product by joining BUSINESS_APPLY to filter on
		// business type.
		String sSql = "SELECT COUNT(FT.Serialno) AS icount FROM BUSINESS_APPLY BA, FLOW_TASK FT WHERE BA.SERIALNO = FT.OBJECTNO AND FT.OBJECTTYPE='CBCreditApply' and FT.PHASENO = '0010'"
				+ " and BA.BUSINESSTYPE='" + sBusinessType + "'" + " and FT.BeginTime like '" + sYesterday + "%'";
		this.iWorkNum = DataConvert.toInt(this.Sqlca.getString(sSql));
		System.out.println("今日进件量: " + this.iWorkNum);

		// Counts unfinished phase 0030 work by pairing each flow object at its current phase with
		// its matching task that has no ENDTIME.
		sSql = "SELECT COUNT(1) AS icount FROM FLOW_OBJECT FO, FLOW_TASK FT WHERE FO.OBJECTTYPE = 'CBCreditApply' AND FO.PHASENO = '0030' AND FO.FLOWNO IN ('CB0050','CB0055','CB0056') AND FT.OBJECTNO = FO.OBJECTNO AND FT.OBJECTTYPE = FO.OBJECTTYPE AND FT.PHASENO = FO.PHASENO AND FT.FLOWNO = FO.FLOWNO AND FT.ENDTIME IS NULL";
		this.iZKDoingWorkNum = DataConvert.toInt(this.Sqlca.getString(sSql));
		System.out.println("质控待处理业务数: " + this.iZKDoingWorkNum);

		// A phase 0030 task counts as finished on the day its successor task in phase 0040 began.
		// The successor is found by linking RELATIVESERIALNO back to a 0030 task.
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("SELECT COUNT(1) AS icount FROM FLOW_TASK FT");
		stringBuilder.append(" WHERE FT.OBJECTTYPE = 'CBCreditApply' AND FT.PHASENO = '0040'");
		stringBuilder.append(" AND FT.FLOWNO IN ('CB0050','CB0055','CB0056') AND FT.BeginTime like '"+sYesterday+"%'");
		stringBuilder.append(" AND EXISTS (SELECT 1");
		stringBuilder.append(" FROM FLOW_TASK FT2");
		stringBuilder.append(" WHERE FT2.SERIALNO = FT.RELATIVESERIALNO");
		stringBuilder.append(" AND FT2.PHASENO = '0030')");
		sSql=stringBuilder.toString();
		this.iZKCompleteWorkNum = DataConvert.toInt(this.Sqlca.getString(sSql));
		System.out.println("质控当日完成业务数: " + this.iZKCompleteWorkNum);

		// Same open-task pattern for phases 0016 and 0040, but objects assigned to user DTPM are
		// left out.
		sSql = "SELECT COUNT(1) AS icount FROM FLOW_OBJECT FO, FLOW_TASK FT WHERE FO.OBJECTTYPE = 'CBCreditApply' AND FO.PHASENO in ('0016','0040') AND FO.FLOWNO IN ('CB0050','CB0055','CB0056') AND FO.Userid <> 'DTPM' AND FT.OBJECTNO = FO.OBJECTNO AND FT.OBJECTTYPE = FO.OBJECTTYPE AND FT.PHASENO = FO.PHASENO AND FT.FLOWNO = FO.FLOWNO AND FT.ENDTIME IS NULL";
		this.iZXDoingWorkNum = DataConvert.toInt(this.Sqlca.getString(sSql));
		System.out.println("征信待处理业务数: " + this.iZXDoingWorkNum);

		// Counts tasks in phase 0020 or 0050 that began on the business date and whose preceding
		// task was in phase 0016 or 0040.
		StringBuilder stringBuilder1 = new StringBuilder();
		stringBuilder1.append("SELECT COUNT(1) AS icount FROM FLOW_TASK FT");
		stringBuilder1.append(" WHERE FT.OBJECTTYPE = 'CBCreditApply' AND FT.PHASENO in ('0020','0050')");
		stringBuilder1.append(" AND FT.FLOWNO IN ('CB0050','CB0055','CB0056')");
		stringBuilder1.append(" AND EXISTS (SELECT 1");
		stringBuilder1.append(" FROM FLOW_TASK FT2");
		stringBuilder1.append(" WHERE FT2.SERIALNO = FT.RELATIVESERIALNO");
		stringBuilder1.append(" AND FT2.PHASENO in ('0016','0040'))");
		stringBuilder1.append(" AND FT.BeginTime like '"+sYesterday+"%'");
		sSql=stringBuilder1.toString();
		this.iZXCompleteWorkNum = DataConvert.toInt(this.Sqlca.getString(sSql));
		System.out.println("征信当日完成业务数: " + this.iZXCompleteWorkNum);

		sSql = "SELECT COUNT(1) AS icount FROM FLOW_OBJECT FO, FLOW_TASK FT WHERE FO.OBJECTTYPE = 'CBCreditApply' AND FO.PHASENO = '0050' AND FO.FLOWNO IN ('CB0050','CB0055','CB0056') AND FT.OBJECTNO = FO.OBJECTNO AND FT.OBJECTTYPE = FO.OBJECTTYPE AND FT.PHASENO = FO.PHASENO AND FT.FLOWNO = FO.FLOWNO AND FT.ENDTIME IS NULL";
		this.iSPDoingWorkNum = DataConvert.toInt(this.Sqlca.getString(sSql));
		System.out.println("审批待处理业务数: " + this.iSPDoingWorkNum);

		// Counts tasks in phase 1000, 0055 or 2000 that began on the business date and follow a
		// phase 0050 task.
		StringBuilder sql2 = new StringBuilder();
		sql2.append("SELECT COUNT(ft.serialno) AS icount FROM FLOW_TASK FT");
		sql2.append(" WHERE FT.OBJECTTYPE = 'CBCreditApply' AND FT.PHASENO in('1000','0055','2000') AND Ft.FLOWNO IN ('CB0050','CB0055','CB0056')");
		sql2.append(" AND EXISTS (SELECT 1 FROM FLOW_TASK FT2 WHERE FT2.SERIALNO = FT.RELATIVESERIALNO AND FT2.PHASENO = '0050')");
		sql2.append(" AND FT.BeginTime like '"+sYesterday+"%'");
		sSql = sql2.toString();
		this.iSPCompleteWorkNum = DataConvert.toInt(this.Sqlca.getString(sSql));
		System.out.println("审批当日完成业务数: " + this.iSPCompleteWorkNum);

		// Counts objects currently at phase 1000 whose current phase began on the business date.
		sSql = "SELECT COUNT(1) AS icount FROM FLOW_OBJECT FO WHERE FO.OBJECTTYPE = 'CBCreditApply' AND FO.PHASENO = '1000' AND FO.FLOWNO IN ('CB0050','CB0055','CB0056') AND FO.CurBeginDate = '"
				+ sYesterday + "'";
		this.iSPAgreeWorkNum = DataConvert.toInt(this.Sqlca.getString(sSql));
		System.out.println("审批通过笔数: " + this.iSPAgreeWorkNum);

		// Sums CHECKBUSINESSSUM over the same objects. If an object has several ANALYST_INFO rows,
		// each row adds to the total.
		sSql = "SELECT SUM(AI.CHECKBUSINESSSUM) AS BusinessSum FROM FLOW_OBJECT FO, ANALYST_INFO AI WHERE FO.OBJECTTYPE = 'CBCreditApply' AND FO.PHASENO = '1000' AND FO.FLOWNO IN ('CB0050','CB0055','CB0056') AND FO.CurBeginDate = '"
				+ sYesterday + "'" + " AND AI.objectno = FO.OBJECTNO";
		this.dSPAgreeBusinissSum = DataConvert.toDouble(this.Sqlca.getString(sSql));
		System.out.println("审批通过件数金额合计: " + this.dSPAgreeBusinissSum);

		// Counts payout objects currently in phase 0930, with no date or ENDTIME filter, so it
		// includes everything waiting there.
		sSql = "SELECT COUNT(1) AS icount FROM BUSINESS_PUTOUT BP, FLOW_OBJECT FO WHERE BP.SERIALNO = FO.OBJECTNO AND FO.OBJECTTYPE = 'CBPutOutApply' AND FO.PHASENO = '0930' AND BP.BUSINESSTYPE='"
				+ sBusinessType + "'";
		this.iCZSCDoingWorkNum = DataConvert.toInt(this.Sqlca.getString(sSql));
		System.out.println("出账待处理业务数: " + this.iCZSCDoingWorkNum);

		// Counts phase 0930 payout tasks that began on the business date and already have an
		// ENDTIME.
		sSql = "SELECT COUNT(ft.serialno) AS icount FROM BUSINESS_PUTOUT BP, FLOW_TASK FT WHERE BP.SERIALNO = FT.OBJECTNO AND FT.OBJECTTYPE = 'CBPutOutApply' AND FT.PHASENO = '0930' AND BP.BUSINESSTYPE='"
				+ sBusinessType + "'" + " AND FT.BeginTime like '" + sYesterday + "%'" + " AND FT.ENDTIME IS NOT NULL";
		this.iCZSCCompleteWorkNum = DataConvert.toInt(this.Sqlca.getString(sSql));
		System.out.println("出账当日完成业务数: " + this.iCZSCCompleteWorkNum);

		sSql = "SELECT COUNT(1) AS icount FROM BUSINESS_PUTOUT BP, FLOW_OBJECT FO WHERE BP.SERIALNO = FO.OBJECTNO AND FO.OBJECTTYPE = 'CBPutOutApply' AND FO.PHASENO = '1000' AND BP.BUSINESSTYPE='"
				+ sBusinessType + "'" + " AND FO.CurBeginDate = '" + sYesterday + "'";
		this.iCZSCAgreeWorkNum = DataConvert.toInt(this.Sqlca.getString(sSql));
		System.out.println("出账通过笔数: " + this.iCZSCAgreeWorkNum);

		// Here the product is filtered on the contract's business type rather than the payout's.
		// The amount comes from BUSINESS_CONTRACT through CONTRACTSERIALNO.
		sSql = "SELECT SUM(BC.Businesssum) AS BusinessSum FROM BUSINESS_PUTOUT BP, BUSINESS_CONTRACT BC, FLOW_OBJECT FO WHERE BP.CONTRACTSERIALNO = BC.SERIALNO AND BP.SERIALNO = FO.OBJECTNO AND FO.OBJECTTYPE = 'CBPutOutApply' AND FO.PHASENO = '1000' AND BC.BUSINESSTYPE='"
				+ sBusinessType + "'" + " AND FO.CurBeginDate = '" + sYesterday + "'";
		this.dCZSCAgreeBusinissSum = DataConvert.toDouble(this.Sqlca.getString(sSql));
		System.out.println("出账通过金额合计: " + this.dCZSCAgreeBusinissSum);

		// Taken after all queries, so the timestamp marks when the statistics were finished.
		this.sUpdateTime = StringFunction.getToday() + " " + StringFunction.getNow();
	}

	/**
	 * Fills the fields for business type 1140140. Intake and phase 0030 use flow CB0052, and the
	 * later phases use CB0057. The payout fields and iZKCompleteWorkNum are never set here, so
	 * they stay at zero from cleanParams.
	 */
	public void selectBusinessJLT() throws Exception {
		this.cleanParams();
		System.out.println("金领通统计");

		String sToday = "";
		String sBusinessType = "1140140";
		String sYesterday = SystemConfig.getBusinessDate(Sqlca.conn);

		// Unlike the other product, intake is selected by flow number alone, with no business type
		// join.
		String sSql = "SELECT COUNT(FT.Serialno) AS icount FROM FLOW_TASK FT WHERE FT.OBJECTTYPE = 'CBCreditApply' AND FT.PHASENO = '0010' AND FT.FLOWNO = 'CB0052' AND FT.BeginTime like '"
				+ sYesterday + "%'";
		this.iWorkNum = DataConvert.toInt(this.Sqlca.getString(sSql));
		System.out.println("今日进件量: " + this.iWorkNum);

		sSql = "SELECT COUNT(1) AS icount FROM FLOW_OBJECT FO, FLOW_TASK FT WHERE FO.OBJECTTYPE = 'CBCreditApply' AND FO.PHASENO = '0030' AND FO.FLOWNO = 'CB0052' AND FT.OBJECTNO = FO.OBJECTNO AND FT.OBJECTTYPE = FO.OBJECTTYPE AND FT.PHASENO = FO.PHASENO AND FT.FLOWNO = FO.FLOWNO AND FT.ENDTIME IS NULL";
		this.iZKDoingWorkNum = DataConvert.toInt(this.Sqlca.getString(sSql));
		System.out.println("质控待处理业务数: " + this.iZKDoingWorkNum);

		sSql = "SELECT COUNT(1) AS icount FROM FLOW_OBJECT FO, FLOW_TASK FT WHERE FO.OBJECTTYPE = 'CBCreditApply' AND FO.PHASENO = '0040' AND FO.FLOWNO = 'CB0057' AND FT.OBJECTNO = FO.OBJECTNO AND FT.OBJECTTYPE = FO.OBJECTTYPE AND FT.PHASENO = FO.PHASENO AND FT.FLOWNO = FO.FLOWNO AND FT.ENDTIME IS NULL";
		this.iZXDoingWorkNum = DataConvert.toInt(this.Sqlca.getString(sSql));
		System.out.println("征信待处理业务数: " + this.iZXDoingWorkNum);

		// Counts phase 0050 tasks that began on the business date and follow a phase 0040 task in
		// flow CB0057.
		sSql = "SELECT COUNT(ft.serialno) AS icount FROM FLOW_TASK FT WHERE FT.OBJECTTYPE = 'CBCreditApply' AND FT.PHASENO = '0050' AND FT.FLOWNO = 'CB0057' AND EXISTS (SELECT 1 FROM FLOW_TASK FT2 WHERE FT2.SERIALNO = FT.RELATIVESERIALNO AND FT2.PHASENO = '0040') AND FT.BeginTime like '"
				+ sYesterday + "%'";
		this.iZXCompleteWorkNum = DataConvert.toInt(this.Sqlca.getString(sSql));
		System.out.println("征信当日完成业务数: " + this.iZXCompleteWorkNum);

		sSql = "SELECT COUNT(1) AS icount FROM FLOW_OBJECT FO, FLOW_TASK FT WHERE FO.OBJECTTYPE = 'CBCreditApply' AND FO.FLOWNO = 'CB0057' AND FO.PHASENO = '0050' AND FT.OBJECTNO = FO.OBJECTNO AND FT.OBJECTTYPE = FO.OBJECTTYPE AND FT.PHASENO = FO.PHASENO AND FT.FLOWNO = FO.FLOWNO AND FT.ENDTIME IS NULL";
		this.iSPDoingWorkNum = DataConvert.toInt(this.Sqlca.getString(sSql));
		System.out.println("审批待处理业务数: " + this.iSPDoingWorkNum);

		// Counts tasks in phase 1000 or 2000 that follow a phase 0050 task in CB0057.
		sSql = "SELECT COUNT(ft.serialno) AS icount FROM FLOW_TASK FT WHERE FT.OBJECTTYPE = 'CBCreditApply' AND FT.PHASENO in ('1000','2000') AND FT.FLOWNO = 'CB0057' AND EXISTS (SELECT 1 FROM FLOW_TASK FT2 WHERE FT2.SERIALNO = FT.RELATIVESERIALNO AND FT2.PHASENO = '0050') AND FT.BeginTime like '"
				+ sYesterday + "%'";
		this.iSPCompleteWorkNum = DataConvert.toInt(this.Sqlca.getString(sSql));
		System.out.println("审批当日完成业务数: " + this.iSPCompleteWorkNum);

		sSql = "SELECT COUNT(1) AS icount FROM FLOW_OBJECT FO WHERE FO.OBJECTTYPE = 'CBCreditApply' AND FO.PHASENO = '1000' AND FO.FLOWNO = 'CB0057' AND FO.CurBeginDate = '"
				+ sYesterday + "'";
		this.iSPAgreeWorkNum = DataConvert.toInt(this.Sqlca.getString(sSql));
		System.out.println("审批通过笔数: " + this.iSPAgreeWorkNum);

		// The ANALYST_INFO row is located through APPLY_RELATIVE. Because the scalar subquery is
		// compared with =, the database raises an error if an application has more than one
		// related CBCreditApply object.
		sSql = "SELECT SUM(AI.CheckBusinessSum) AS BusinessSum FROM BUSINESS_APPLY BA, FLOW_OBJECT FO, ANALYST_INFO AI WHERE BA.SERIALNO = FO.OBJECTNO AND FO.OBJECTTYPE = 'CBCreditApply' AND FO.PHASENO = '1000' AND FO.FLOWNO = 'CB0057' AND BA.BUSINESSTYPE='"
				+ sBusinessType + "'" + " AND FO.CurBeginDate = '" + sYesterday + "'"
				+ " AND AI.OBJECTNO = (SELECT OBJECTNO" + " FROM APPLY_RELATIVE AR"
				+ " WHERE AR.SERIALNO = BA.SERIALNO" + " AND OBJECTTYPE = 'CBCreditApply')";
		this.dSPAgreeBusinissSum = DataConvert.toDouble(this.Sqlca.getString(sSql));
		System.out.println("审批通过件数金额合计: " + this.dSPAgreeBusinissSum);

		this.sUpdateTime = StringFunction.getToday() + " " + StringFunction.getNow();
	}

	/**
	 * Writes the XYD fields into rows StatInfoXYD01 to 05, touching only rows with isinuse='1'.
	 * Each update is a separate executeSQL call with no commit here. Numbers are stored as quoted
	 * text.
	 */
	public void updateCodeLibLibraryXYD() throws Exception {
		String sSql = "UPDATE code_library SET attribute4='" + this.iWorkNum
				+ "' WHERE codeno='StatInfoXYD01' AND isinuse='1'";
		this.Sqlca.executeSQL(sSql);

		sSql = "UPDATE code_library SET attribute1='" + this.iZXDoingWorkNum + "',attribute2='"
				+ this.iZXCompleteWorkNum + "' WHERE codeno='StatInfoXYD02' AND isinuse='1'";
		this.Sqlca.executeSQL(sSql);

		// Row 03 holds the open, finished and approved counts plus the approved amount in
		// attributes 1 to 4.
		sSql = "UPDATE code_library SET attribute1='" + this.iSPDoingWorkNum + "',attribute2='"
				+ this.iSPCompleteWorkNum + "',attribute3='" + this.iSPAgreeWorkNum + "',attribute4='"
				+ String.valueOf(this.dSPAgreeBusinissSum) + "' WHERE codeno='StatInfoXYD03' AND isinuse='1'";
		this.Sqlca.executeSQL(sSql);

		sSql = "UPDATE code_library SET attribute1='" + this.iCZSCDoingWorkNum + "',attribute2='"
				+ this.iCZSCCompleteWorkNum + "',attribute3='" + this.iCZSCAgreeWorkNum + "',attribute4='"
				+ String.valueOf(this.dCZSCAgreeBusinissSum) + "' WHERE codeno='StatInfoXYD04' AND isinuse='1'";
		this.Sqlca.executeSQL(sSql);

		sSql = "UPDATE code_library SET attribute1='" + this.iZKDoingWorkNum + "',attribute2='"
				+ this.iZKCompleteWorkNum + "' WHERE codeno='StatInfoXYD05' AND isinuse='1'";
		this.Sqlca.executeSQL(sSql);

		// Row 01 receives the timestamp in a second statement, after all counter rows have been
		// written.
		sSql = "UPDATE code_library SET attribute6='" + this.sUpdateTime
				+ "' WHERE codeno='StatInfoXYD01' AND isinuse='1'";
		this.Sqlca.executeSQL(sSql);
	}

	/**
	 * Writes the JLT fields into the StatInfoJLT rows. Row 04 is not written, and row 05 gets only
	 * attribute1, because the JLT select fills neither the payout counts nor iZKCompleteWorkNum.
	 */
	public void updateCodeLibLibraryJLT() throws Exception {
		String sSql = "UPDATE code_library SET attribute4='" + this.iWorkNum
				+ "' WHERE codeno='StatInfoJLT01' AND isinuse='1'";
		this.Sqlca.executeSQL(sSql);

		sSql = "UPDATE code_library SET attribute1='" + this.iZXDoingWorkNum + "',attribute2='"
				+ this.iZXCompleteWorkNum + "' WHERE codeno='StatInfoJLT02' AND isinuse='1'";
		this.Sqlca.executeSQL(sSql);

		sSql = "UPDATE code_library SET attribute1='" + this.iSPDoingWorkNum + "',attribute2='"
				+ this.iSPCompleteWorkNum + "',attribute3='" + this.iSPAgreeWorkNum + "',attribute4='"
				+ String.valueOf(this.dSPAgreeBusinissSum) + "' WHERE codeno='StatInfoJLT03' AND isinuse='1'";
		this.Sqlca.executeSQL(sSql);

		sSql = "UPDATE code_library SET attribute1='" + this.iZKDoingWorkNum
				+ "' WHERE codeno='StatInfoJLT05' AND isinuse='1'";
		this.Sqlca.executeSQL(sSql);

		sSql = "UPDATE code_library SET attribute6='" + this.sUpdateTime
				+ "' WHERE codeno='StatInfoJLT01' AND isinuse='1'";
		this.Sqlca.executeSQL(sSql);
	}

	/**
	 * Zeroes every field and empties sUpdateTime. Each select calls this first so that values from
	 * the other product cannot carry over into its update.
	 */
	private void cleanParams() {
		this.iWorkNum = 0;
		this.iZXDoingWorkNum = 0;
		this.iZXCompleteWorkNum = 0;
		this.iSPDoingWorkNum = 0;
		this.iSPCompleteWorkNum = 0;
		this.iSPAgreeWorkNum = 0;
		this.dSPAgreeBusinissSum = 0.0D;
		this.iCZSCDoingWorkNum = 0;
		this.iCZSCCompleteWorkNum = 0;
		this.iCZSCAgreeWorkNum = 0;
		this.dCZSCAgreeBusinissSum = 0.0D;
		this.iZKDoingWorkNum = 0;
		this.iZKCompleteWorkNum = 0;
		this.sUpdateTime = "";
	}
}
