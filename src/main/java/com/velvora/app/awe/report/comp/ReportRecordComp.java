/*
 * Component over REPORT_RECORD that lists one object's reports for every report date except a
 * given one.
 */
package com.velvora.app.awe.report.comp;

import com.velvora.app.awe.report.bos.ReportRecordBos;
import com.velvora.are.bm.BizObjectComp;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.jbo.QueryResult;
import com.velvora.are.lang.DataElement;

public class ReportRecordComp extends BizObjectComp<ReportRecordBos> {
	public ReportRecordComp(){
		super(new ReportRecordBos());
	}

	/**
	 * 报表选择
	 */
	public QueryResult findSelectableReport(JBOTransaction tx, String objectNo, String reportDate) throws JBOException{
		//查询指定对象除该报表期次外、显示方式为2的报表记录
		String queryStr = "SELECT O.ReportNo,O.ReportDate,O.ReportScope,O.ModelNo "
				+ "FROM jbo.finasys.REPORT_CATALOG rc, O "
				+ "where O.ModelNo=rc.ModelNo and rc.DisplayMethod='2' and O.ObjectNo=:ObjectNo "
				+ "and O.ReportDate <> :ReportDate "
				+ "order by O.ReportDate desc";
				
		// Records are matched to catalog entries through ModelNo, so a record whose model has no
		// catalog row is left out. Results come newest ReportDate first; for example, three
		// periods of which one equals ReportDate return the other two, latest first.
		return bos().findObjects(tx, QueryResult.limit().packed(true), queryStr, 
				DataElement.valueOf("ObjectNo", objectNo),
				DataElement.valueOf("ReportDate", reportDate));	
	}
}
