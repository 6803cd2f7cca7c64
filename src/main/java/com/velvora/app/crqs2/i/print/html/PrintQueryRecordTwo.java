/*
 * Renders a query-record summary as an HTML fragment: a title block, a two-row header and one data
 * row of eight counts. getRecordSummary pulls three lists from the RecordSummary and fills each
 * cell through getSum, which scans a list for the entry whose query reason equals a code-and-label
 * key. The layout fragments and the iPrMode switch are inherited from PrintQueryRecord.
 */
package com.velvora.app.crqs2.i.print.html;

import com.velvora.app.crqs2.i.bean.three.SumDetailByQueryReason;
import com.velvora.app.crqs2.i.bean.two.RecordSummary;

import java.util.List;

public class PrintQueryRecordTwo extends PrintQueryRecord {
	@Override
	protected String getRecordSummary(RecordSummary rs){
		
		String strRecordSummary = new StringBuilder("<div id=\"LatestMonthQueryrecordSum\" align=\"center\">")
				.append(tableStyle)
				.append(trHead)
				.append("<td class=\"td-style3\" align=\"center\">『查询记录汇总』</td>")
				.append(trTail)
				.append(tableTail)
				.toString();
		
		// The first header row spans 2+3+3 = 8 columns, matching the eight cells of the second
		// header row and of the data row, so adding or removing a cell means changing a colspan
		// too.
		String headHtml =  new StringBuilder( trHead )
									.append( "<td colspan=\"2\" align=\"center\">最近1个月内的查询机构数</td>" )
									.append( "<td colspan=\"3\" align=\"center\">最近1个月内的查询次数</td>" )
									.append( "<td colspan=\"3\" align=\"center\">最近2年内的查询次数</td>" )
									.append( trTail )
									.append( trHead )
									.append( "<td align=\"center\">贷款审批</td>" )
									.append( "<td align=\"center\">信用卡审批</td>" )
									.append( "<td align=\"center\">贷款审批</td>" )
									.append( "<td align=\"center\">信用卡审批</td>" )
									.append( "<td align=\"center\">本人查询</td>" )
									.append( "<td align=\"center\">贷后管理</td>" )
									.append( "<td align=\"center\">担保资格审查</td>" )
									.append( "<td align=\"center\">特约商户实名审查</td>" )
									.append( trTail )
									.toString();
		
		// A null summary becomes an empty RecordSummary in mode 1 so the table still prints, while
		// modes 2 and 3 drop the whole section, title included.
		if( rs == null ) {
			if( iPrMode == 1 )
				rs = new RecordSummary();
			if( iPrMode == 2 || iPrMode == 3 )
				return "";
		}
		List<SumDetailByQueryReason> latestMonthQueryorgSums = rs.getLatestMonthQueryorgSum();
		List<SumDetailByQueryReason> latestMonthQueryrecordSums = rs.getLatestMonthQueryrecordSum();
		List<SumDetailByQueryReason> twoyearQueryrecordSums = rs.getTwoyearQueryrecordSum();
		
		StringBuffer sb = new StringBuffer();
		sb.append(strRecordSummary);
		
		sb.append(tableStyle).append(theadHead);
		sb.append(headHtml).append(theadTail);
		
		// Cells follow the header order: two from the one-month organisation sums, three from the
		// one-month record sums and three from the two-year sums; only the first cell uses
		// tdStyle_2.
		sb.append(trHead).append(tdStyle_2).append( printStyle(getSum("02|贷款审批",latestMonthQueryorgSums)) ).append(tdTail);
		sb.append(tdStyle).append( printStyle(getSum("03|信用卡审批",latestMonthQueryorgSums)) ).append(tdTail);
		sb.append(tdStyle).append( printStyle(getSum("02|贷款审批",latestMonthQueryrecordSums)) ).append(tdTail);
		sb.append(tdStyle).append( printStyle(getSum("03|信用卡审批",latestMonthQueryrecordSums)) ).append(tdTail);
		sb.append(tdStyle).append( printStyle(getSum("04|本人查询",latestMonthQueryrecordSums)) ).append(tdTail);
		sb.append(tdStyle).append( printStyle(getSum("01|贷后管理",twoyearQueryrecordSums)) ).append(tdTail);
		sb.append(tdStyle).append( printStyle(getSum("08|担保资格审查",twoyearQueryrecordSums)) ).append(tdTail);
		sb.append(tdStyle).append( printStyle(getSum("19|特约商户实名审查",twoyearQueryrecordSums)) ).append(tdTail);
		sb.append(trTail);

		sb.append(tableTail).append(divTail);
		
		return sb.toString();
		
	}  
	@Override
	protected String getSum(String reqReason,List<SumDetailByQueryReason> list){
		if(list != null){
			for(int i=0;i<list.size();i++){
				if(reqReason.equalsIgnoreCase(list.get(i).getQueryReason())){
					return list.get(i).getSum();
				}
			}
			return null;
		}else{
			return null;
		}
	}
}
