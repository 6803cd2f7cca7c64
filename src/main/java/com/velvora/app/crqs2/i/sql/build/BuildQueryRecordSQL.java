/*
 * Turns the query-record part of a report into SQL statement strings appended to the caller's
 * list. buildSQL sets the inherited list field and first writes three summary tables, each
 * numbered from 1. It then writes one row for each query record, followed at once by that record's
 * detail rows. Detail rows carry the parent's ItemNo plus their own ItemNo2, which ties each
 * detail back to its record. Every step has its own try, so a failure skips only that step.
 */
package com.velvora.app.crqs2.i.sql.build;

import com.velvora.app.crqs2.i.bean.IReportMessage;
import com.velvora.app.crqs2.i.bean.one.QueryRecord;
import com.velvora.app.crqs2.i.bean.three.RecordDetail;
import com.velvora.app.crqs2.i.bean.three.SumDetailByQueryReason;
import com.velvora.app.crqs2.i.bean.two.RecordInfo;
import com.velvora.app.crqs2.i.bean.two.RecordSummary;
import com.velvora.app.crqs2.sql.build.DefaultSQLBuild;
import com.velvora.app.crqs2.tool.SQLBuilder;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * @a.desc-exp:报告查询记录入库
 */
public class BuildQueryRecordSQL extends DefaultSQLBuild {

	public void buildSQL(IReportMessage infoObj, List<String> list) {
		// This must come before both calls, which append through the field.
		this.list = list;
		QueryRecord queryRecord = infoObj.getQueryRecord();
		try {
			this.getRecordSummary(queryRecord);
		} catch (Exception e) {
		}
		try {
			this.getICRP_RecordInfo(queryRecord);
		} catch (Exception e) {
		}

	}

	/**
	 * @a.title: RecordSummary
	 * @a.desc-exp:查询交易概要
	 */
	private void getRecordSummary(QueryRecord queryRecord) {
		// A null summary makes each of the three calls below throw and be caught separately. The
		// summary then adds nothing and the record section still runs.
		RecordSummary recordSummary = queryRecord.getRecordSummary();
		try {
			this.getICRP_SumDetail_LMO(recordSummary);
		} catch (Exception e) {
		}
		try {
			this.getICRP_SumDetail_LMR(recordSummary);
		} catch (Exception e) {
		}
		try {
			this.getICRP_SumDetail_TYR(recordSummary);
		} catch (Exception e) {
		}
	}

	/**
	 * @a.title: ICRP_SumDetail_LMO
	 * @a.desc-exp:查询交易概要-最近一个月查询机构
	 */
	private void getICRP_SumDetail_LMO(RecordSummary recordSummary) {
		// The three summary sections share one shape, ItemNo, Sum and QueryReason from
		// SumDetailByQueryReason. They differ only in their source list and table name.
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
			// Sum goes through String.valueOf, while QueryReason is added as returned.
			values.add(String.valueOf(latestMonthQueryorgSum.getSum()));
			values.add(latestMonthQueryorgSum.getQueryReason());
			list.add(SQLBuilder.buildISQL("ICRP_SumDetail_LMO", columns, values));
			num++;
		}
	}

	/**
	 * @a.title: ICRP_SumDetail_LMR
	 * @a.desc-exp:查询交易概要-最近一个月查询记录
	 */
	private void getICRP_SumDetail_LMR(RecordSummary recordSummary) {
		// Same layout as the previous section. Its ItemNo restarts at 1 because it writes a
		// separate table.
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
			list.add(SQLBuilder.buildISQL("ICRP_SumDetail_LMR", columns, values));
			num++;
		}

	}

	/**
	 * @a.title: ICRP_SumDetail_TYR
	 * @a.desc-exp:查询交易概要-两年内查询记录
	 */
	private void getICRP_SumDetail_TYR(RecordSummary recordSummary) {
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
			list.add(SQLBuilder.buildISQL("ICRP_SumDetail_TYR", columns, values));
			num++;
		}
	}

	/**
	 * @a.title: ICRP_RecordInfo
	 * @a.desc-exp:查询交易详细记录
	 */
	private void getICRP_RecordInfo(QueryRecord queryRecord) {
		// The counter num numbers the records. It is also passed down as the parent key for their
		// details.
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
			// The record row is appended before its details, so in the list each ICRP_RecordInfo
			// statement is directly followed by that record's detail statements.
			list.add(SQLBuilder.buildISQL("ICRP_RecordInfo", columns, values));
			// A failing detail list is caught inside the loop, so num still advances and the next
			// record is processed. Without this try, one bad detail list would end the whole
			// record section.
			try {
				this.getICRP_RecordDetail(recordInfo, num);
			} catch (Exception e) {
			}
			num++;
		}
	}

	/**
	 * @a.title: ICRP_RecordDetail
	 * @a.desc-exp:交易详细记录 交易详情
	 */
	private void getICRP_RecordDetail(RecordInfo recordInfo, int num) {
		// num is the parent record's ItemNo and num2 counts details from 1 within that record. For
		// example, the second record's three details get (2,1), (2,2) and (2,3).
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
			list.add(SQLBuilder.buildISQL("ICRP_RecordDetail", columns, values));
			num2++;
		}
	}
}
