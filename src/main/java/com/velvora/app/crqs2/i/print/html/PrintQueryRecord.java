/*
 * Writes the HTML section for query records, to a file or a PrintWriter, as a heading block, a
 * summary table and detail tables, closed by a final div tag. The summary has one row per entry of
 * the QueryReason code map, and getSum looks up that entry's counts by reason code in three lists.
 * The detail part has one sub-section per RecordInfo, each table built by getRecordDetail. As in
 * PrintPersonalInfo, iPrMode 1 prints empty placeholders, and modes 2 and 3 drop sections that
 * have no data.
 */
package com.velvora.app.crqs2.i.print.html;

import com.velvora.app.crqs2.i.bean.one.QueryRecord;
import com.velvora.app.crqs2.i.bean.three.RecordDetail;
import com.velvora.app.crqs2.i.bean.three.SumDetailByQueryReason;
import com.velvora.app.crqs2.i.bean.two.RecordInfo;
import com.velvora.app.crqs2.i.bean.two.RecordSummary;
import com.velvora.app.crqs2.tool.FileProcessHandler;

import java.io.File;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 输出查询记录(Html)
 */

public class PrintQueryRecord extends IPrintHTML {
	
	/**
	 * output division part "查询记录" to File
	 * 查询记录
	 * @param bean
	 * @param htmlFile
	 */
	public void print(QueryRecord bean, File htmlFile){
		// For a null bean, mode 1 prints the section from an empty QueryRecord, and modes 2 and 3
		// write nothing.
		if(null == bean){
			if(iPrMode == 1){
				bean = new QueryRecord();
			}
			if(iPrMode == 2 || iPrMode == 3){
				return;
			}
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append("<div id=\"QueryRecord\" align=\"center\">"
                + tableStyle + brTail
				+ trHead + "<td class=\"td-style4\" align=\"center\"><strong>" + printNo(bean.getSortno()) + "查询记录</strong></td>" + trTail
                + tableTail);
		new FileProcessHandler().stringToFile(buffer.toString(), htmlFile.getPath(), true);
		
		/*2. 出不同表的信息*/
		// 2.1 查询记录汇总
		try{
			// Each sub-section is wrapped separately, so a failure in the summary still lets the
			// detail tables and the end tag be written.
			new FileProcessHandler().stringToFile(this.getRecordSummary(bean.getRecordSummary()), htmlFile.getPath(), true);
		}catch(Exception e){}
		// 2.2 查询记录
		try{
			new FileProcessHandler().stringToFile(this.getRecordInfo(bean.getRecordInfo()), htmlFile.getPath(), true);
		}catch(Exception e){}
		
		/*3. end tag*/
		buffer = new StringBuffer();
		buffer.append(divTail);
		new FileProcessHandler().stringToFile(buffer.toString(), htmlFile.getPath(), true);
	}
	
	/**
	 * output division part "查询记录" to PrintWriter
	 * 查询记录
	 * @param bean
	 * @param out
	 */
	public void print(QueryRecord bean, PrintWriter out){
		if(null == bean){
			if(iPrMode == 1){
				bean = new QueryRecord();
			}
			if(iPrMode == 2 || iPrMode == 3){
				return;
			}
		}			
		// Because this buffer is final, it is emptied with setLength before it is reused for the
		// end tag.
		final StringBuffer buffer = new StringBuffer();
		buffer.append("<div id=\"QueryRecord\" align=\"center\">"
                + tableStyle + brTail
			    + trHead +  "<td class=\"td-style4\" align=\"center\"><strong>" + printNo(bean.getSortno()) + "查询记录</strong></td>" + trTail
                + tableTail);
		out.print(buffer.toString());

		/*2. 出不同表的信息*/
		// 2.1 查询记录汇总
		try{
			out.print(this.getRecordSummary(bean.getRecordSummary()));
		}catch(Exception e){}
		// 2.2 查询记录
		try{
			out.print(this.getRecordInfo(bean.getRecordInfo()));
		}catch(Exception e){}
		
		/*3. end tag*/
		buffer.setLength(0);
		buffer.append(divTail);
		out.print(buffer.toString());
	}
	
	
	/**
	 * 查询记录汇总
	 * 
	 * @param summary
	 * @return
	 */
	protected String getRecordSummary(RecordSummary summary) {
		StringBuffer title = new StringBuffer();// 查询记录汇总
		title.append("<div id=\"LatestMonthQueryrecordSum\" align=\"center\">"
                + tableStyle + trHead
				+ "<td class=\"td-style3\" align=\"center\">『查询记录汇总』</td>"
				+ trTail + tableTail);

		// Head
		String column = trHead + "<td align=\"center\">查询原因</td>"
				+ "<td align=\"center\">最近1个月内的查询机构数</td>" + "<td align=\"center\">最近1个月内的查询次数</td>"
				+ "<td align=\"center\">最近2年内的查询次数</td>" + trTail;

		// In modes 2 and 3 a missing summary removes the whole block, heading included.
		if (null == summary) {
			if (iPrMode == 1) {
				summary = new RecordSummary();
			}
			// 只输出有数据的域
			if (iPrMode == 2 || iPrMode == 3) {
				return "";
			}
		}

		// Data
		List<SumDetailByQueryReason> latestMonthQueryorgList = summary
				.getLatestMonthQueryorgSum();
		// Each list holds per-reason totals for one time window, and all three are matched against
		// the same reason codes below.
		List<SumDetailByQueryReason> latestMonthQueryrecordList = summary
				.getLatestMonthQueryrecordSum();
		List<SumDetailByQueryReason> twoyearQueryrecordList = summary
				.getTwoyearQueryrecordSum();

		StringBuffer result = new StringBuffer();
		result.append(title);
		result.append(tableStyle + theadHead);
		result.append(column + theadTail);
		// Rows come from the code map, not from the data. Each key is a reason code and its value
		// is the label, so every reason in the map gets a row even when it has no counts. Rows
		// follow the map's key iteration order.
		Map<String, String> reqReaMap = iCodeMap.get("QueryReason");
		Iterator<String> iter = reqReaMap.keySet().iterator();

		while (iter.hasNext()) {
			String key = iter.next();
			String value = reqReaMap.get(key);

			result.append(trHead + tdStyle_2 + value + tdTail);
			result.append(tdStyle
					+ printStyle(getSum(key, latestMonthQueryorgList))
					+ tdTail);
			result.append(tdStyle
					+ printStyle(getSum(key, latestMonthQueryrecordList))
					+ tdTail);
			result.append(tdStyle
					+ printStyle(getSum(key, twoyearQueryrecordList)) + tdTail
					+ trTail);
		}
		result.append(tableTail + divTail);
		return result.toString();
	}
	
	/**
	 * 按查询原因取汇总数
	 * @param reqReason
	 * @param listSumDetails
	 * @return
	 */
	protected String getSum(String reqReason,
			List<SumDetailByQueryReason> listSumDetails) {
		// Returns the sum of the first entry whose reason, taken from printSplit at index 0,
		// equals reqReason ignoring case. A null list or no match returns null, which the caller
		// passes to printStyle.
		if (listSumDetails != null) {
			for (int i = 0; i < listSumDetails.size(); i++) {
				if (reqReason.equalsIgnoreCase(printSplit(listSumDetails.get(i)
						.getQueryReason(), 0))) {
					return listSumDetails.get(i).getSum();
				}
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * 查询信息(list)
	 * @param list
	 * @return
	 */
	protected String getRecordInfo(List<RecordInfo> list) {
		StringBuffer title = new StringBuffer();// 查询信息
		title.append("<br /><div id=\"TwoyearQueryrecordSum\" align=\"center\">"
                + tableStyle + trHead
				+ "<td class=\"td-style3\" align=\"center\">『信贷审批查询记录明细』</td>"
				+ trTail + tableTail);

		StringBuffer result = new StringBuffer();

		/*
		 * 对查询的Item个数进行操作 如果不为0，说明查询的Item是在List中 如果为0，说明查询的Item是不在List中
		 */
		if (null == list || list.size() == 0) {
			
			// With no RecordInfo, mode 1 prints the fixed heading and one detail table holding the
			// placeholder row. The fixed heading built above is used only in this case.
			if (iPrMode == 1) {
				result.append(title);
				result.append(getRecordDetail(new LinkedList<RecordDetail>()));
				result.append(divTail);
			}
			if (iPrMode == 2 || iPrMode == 3) {
				return "";
			}
		} else {
			for (Iterator<RecordInfo> iter = list.iterator(); iter.hasNext();) {
				RecordInfo recordInfo = iter.next();

				// Each RecordInfo gets its own div, titled with its formatted query request. Its
				// table comes from getRecordDetail, and the div is closed here with divTail.
				result
						.append("<br /><div id=\"TwoyearQueryrecordSum\" align=\"center\">"
                                + tableStyle
								+ trHead
								+ "<td class=\"td-style3\" align=\"center\">『");
				result.append(printStyle(recordInfo.getQueryReqFormat()));
				result.append("』</td>" + trTail + tableTail);
				// In modes 2 and 3 an empty detail list gives an empty string, which leaves this
				// heading without a table.
				result.append(getRecordDetail(recordInfo.getRecordDetail()));
				result.append(divTail);
			}
		}
		return result.toString();
	}
	
	/**
	 * 查询记录明细
	 * @param list
	 * @return
	 */
	protected String getRecordDetail(List<RecordDetail> list) {
		// 查询信息
		final String columnHead = trHead + tdStyle + "编号</td>" + tdStyle
				+ "查询日期</td>" + tdStyle + "查询操作员</td>" + tdStyle + "查询原因</td>"
				+ trTail;

		// The header is added before the emptiness check, but modes 2 and 3 discard it by
		// returning an empty string.
		StringBuffer result = new StringBuffer();
		result.append(tableStyle + theadHead);
		result.append(columnHead + theadTail);

		if (null == list || list.size() == 0) {
			// 只输出有数据的域
			if (iPrMode == 1) {
				result.append(printDefault(columnHead));
			}
			if (iPrMode == 2 || iPrMode == 3) {
				return "";
			}

		} else {
			// Rows are numbered from 1 in list order. This method closes only the table; the
			// caller closes the surrounding div.
			for (int i = 0; i < list.size(); i++) {
				RecordDetail vo = list.get(i);
				result.append(trHead + tdStyle + (i + 1) + tdTail);
				result.append(tdStyle + printStyle(vo.getQueryDate())
						+ tdTail);
				result.append(tdStyle + printStyle(vo.getQuerier()) + tdTail);
				result.append(tdStyle + printStyle(vo.getQueryReason())
						+ tdTail + trTail);
			}
		}
		result.append(tableTail);
		return result.toString();
	}
}
