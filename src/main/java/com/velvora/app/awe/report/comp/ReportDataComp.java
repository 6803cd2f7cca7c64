/*
 * Component over REPORT_DATA that returns the rows of a single report.
 */
package com.velvora.app.awe.report.comp;

import com.velvora.app.awe.report.bos.ReportDataBos;
import com.velvora.are.bm.BizObjectComp;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.jbo.QueryResult;
import com.velvora.are.lang.DataElement;

public class ReportDataComp extends BizObjectComp<ReportDataBos> {
	public ReportDataComp(){
		super(new ReportDataBos());
	}
	public QueryResult findAll(JBOTransaction tx,String reportNo) throws JBOException{
		// Selects only the listed display columns for rows with the given ReportNo, sorted by
		// DisplayOrder so callers receive them in display sequence rather than storage order.
		String queryStr = " select ReportNo,RowName,RowNo,RowSubject,DisplayOrder,Col1Value,Col2Value,StandardValue"
				+ " from O WHERE REPORTNO=:ReportNo order by DisplayOrder";
		return bos().findObjects(tx, QueryResult.limit(),queryStr, 
				DataElement.valueOf("ReportNo",reportNo));
	}
}
