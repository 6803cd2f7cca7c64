/*
 * Turns the query-record part of a parsed report into SQL insert statements. buildSQL stores the
 * caller's list and SQLBuilder in inherited fields. It then emits the summary tables
 * ICRP_SumDetail_LMO, ICRP_SumDetail_LMR and ICRP_SumDetail_TYR, each a run of ItemNo, Sum and
 * QueryReason rows. After them come ICRP_RecordInfo rows, each followed straight away by the
 * ICRP_RecordDetail rows that belong to it. Every step is wrapped in a try with an empty catch, so
 * a failing part drops only its own remaining rows.
 */
package com.velvora.app.crqs2.thread.i.build;

import com.velvora.app.crqs2.i.bean.IReportMessage;
import com.velvora.app.crqs2.i.bean.one.QueryRecord;
import com.velvora.app.crqs2.i.bean.three.RecordDetail;
import com.velvora.app.crqs2.i.bean.three.SumDetailByQueryReason;
import com.velvora.app.crqs2.i.bean.two.RecordInfo;
import com.velvora.app.crqs2.i.bean.two.RecordSummary;
import com.velvora.app.crqs2.thread.build.DefaultSQLBuild;
import com.velvora.app.crqs2.thread.tool.SQLBuilder;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class BuildQueryRecordSQL extends DefaultSQLBuild{
	
	/**
	 * Summary rows are appended before record rows because of this call order. A null QueryRecord
	 * makes both calls throw, be caught and add nothing.
	 */
	public void buildSQL(IReportMessage iReportMessage, List<String> list,SQLBuilder sqlBuilder){
        super.list = list;
        super.sqlBuilder = sqlBuilder;
        QueryRecord queryRecord = iReportMessage.getQueryRecord();
		try {getRecordSummary(queryRecord);} catch (Exception e1) {};
		try {getICRP_RecordInfo(queryRecord);} catch (Exception e2) {};
	}
	/**
	 * Each of the three summary lists is tried on its own, so a null or failing list for one
	 * period does not block the other two. A null RecordSummary makes all three throw and be
	 * skipped.
	 */
	private void getRecordSummary(QueryRecord queryRecord){//查询记录摘要
		RecordSummary recordSummary = queryRecord.getRecordSummary();
		try {getICRP_SumDetail_LMO(recordSummary);} catch (Exception e1) {};
		try {getICRP_SumDetail_LMR(recordSummary);} catch (Exception e2) {};
		try {getICRP_SumDetail_TYR(recordSummary);} catch (Exception e3) {};
	}
	/**
	 * The three SumDetail methods differ only in the source list and the table name. Each numbers
	 * its rows from 1 independently, and Sum is converted with String.valueOf.
	 */
	private void getICRP_SumDetail_LMO(RecordSummary recordSummary){//最近1个月内的查询机构信息汇总次数
		List<SumDetailByQueryReason> latestMonthQueryorgSums = recordSummary.getLatestMonthQueryorgSum();
		Iterator<SumDetailByQueryReason> iter = latestMonthQueryorgSums.iterator();
		int num = 1;
		while (iter.hasNext()) {
			SumDetailByQueryReason latestMonthQueryorgSum = iter.next();
			List<String> columns = new LinkedList<String>();
			columns.add("ItemNo");
			columns.add("Sum");
			columns.add("QueryReason");
			List<String> values = new LinkedList<String>();
			values.add(String.valueOf(num));
			values.add(String.valueOf(latestMonthQueryorgSum.getSum()));
			values.add(latestMonthQueryorgSum.getQueryReason());
			list.add(sqlBuilder.buildISQL("ICRP_SumDetail_LMO", columns, values));
			num++;
		} 
	} 
	
	private void getICRP_SumDetail_LMR(RecordSummary recordSummary){//最近1个月内的查询记录汇总次数
		List<SumDetailByQueryReason> latestMonthQueryrecordSums = recordSummary.getLatestMonthQueryrecordSum();
		Iterator<SumDetailByQueryReason> iter = latestMonthQueryrecordSums.iterator();
		int num = 1;
		while (iter.hasNext()) {
			SumDetailByQueryReason latestMonthQueryrecordSum = iter.next();
			List<String> columns = new LinkedList<String>();
			columns.add("ItemNo");
			columns.add("Sum");
			columns.add("QueryReason");
			List<String> values = new LinkedList<String>();
			values.add(String.valueOf(num));
			values.add(String.valueOf(latestMonthQueryrecordSum.getSum()));
			values.add(latestMonthQueryrecordSum.getQueryReason());
			list.add(sqlBuilder.buildISQL("ICRP_SumDetail_LMR", columns, values));
			num++;
		} 
	}
	
	private void getICRP_SumDetail_TYR(RecordSummary recordSummary){//最近2年内的查询记录汇总次数
		List<SumDetailByQueryReason> twoyearQueryrecordSums = recordSummary.getTwoyearQueryrecordSum();
		Iterator<SumDetailByQueryReason> iter = twoyearQueryrecordSums.iterator();
		int num = 1;
		while (iter.hasNext()) {
			SumDetailByQueryReason twoyearQueryrecordSum = iter.next();
			List<String> columns = new LinkedList<String>();
			columns.add("ItemNo");
			columns.add("Sum");
			columns.add("QueryReason");
			List<String> values = new LinkedList<String>();
			values.add(String.valueOf(num));
			values.add(String.valueOf(twoyearQueryrecordSum.getSum()));
			values.add(twoyearQueryrecordSum.getQueryReason());
			list.add(sqlBuilder.buildISQL("ICRP_SumDetail_TYR", columns, values));
			num++;
		}
	}
	
	/**
	 * num is both this row's ItemNo and the value passed to getICRP_RecordDetail, which is how
	 * detail rows are tied to their parent row.
	 */
	private void getICRP_RecordInfo(QueryRecord queryRecord){//查询记录解析
		List<RecordInfo> recordInfos = queryRecord.getRecordInfo();
		Iterator<RecordInfo> iter = recordInfos.iterator();
		int num = 1;
		while (iter.hasNext()) {
			RecordInfo recordInfo = iter.next();
			List<String> columns = new LinkedList<String>();
			columns.add("ItemNo");
			columns.add("QueryReqFormat");
			List<String> values = new LinkedList<String>();
			values.add(String.valueOf(num));
			values.add(String.valueOf(recordInfo.getQueryReqFormat()));

			list.add(sqlBuilder.buildISQL("ICRP_RecordInfo", columns, values));
			// Called after the parent row is appended, so each RecordInfo row is followed by its
			// own details in list. The try keeps a failing detail list from stopping the loop: num
			// still advances and the next RecordInfo is processed.
			try {getICRP_RecordDetail(recordInfo,num);} catch (Exception e) {};
			
			num++;
		}
	}
	
	/**
	 * Writes ItemNo as the parent's number and ItemNo2 as the 1-based position within this
	 * record's details. For example, the second RecordInfo with three details yields the pairs
	 * (2,1), (2,2) and (2,3). num2 restarts at 1 for every parent, so ItemNo2 alone repeats across
	 * parents.
	 */
	private void getICRP_RecordDetail(RecordInfo recordInfo,int num){//查询记录明细
		List<RecordDetail> recordDetails = recordInfo.getRecordDetail();
		Iterator<RecordDetail> iter = recordDetails.iterator();
		int num2 = 1;
		while (iter.hasNext()) {
			RecordDetail recordDetail = iter.next();
			List<String> columns = new LinkedList<String>();
			columns.add("ItemNo");
			columns.add("ItemNo2");
			columns.add("Querier");
			columns.add("QueryDate");
			columns.add("QueryReason");
			List<String> values = new LinkedList<String>();
			values.add(String.valueOf(num));
			values.add(String.valueOf(num2));
			values.add(recordDetail.getQuerier());
			values.add(recordDetail.getQueryDate());
			values.add(recordDetail.getQueryReason());
			list.add(sqlBuilder.buildISQL("ICRP_RecordDetail", columns, values));
			num2++;
		}
	}
}
