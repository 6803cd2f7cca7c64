/*
 * Request handlers for finance-report maintenance: each reads one key from the request body,
 * builds a fresh component and runs a delete on the supplied transaction, leaving the response
 * untouched. Item deletion goes through FinanceItemComp. Model deletion and row deletion both go
 * through ReportModelComp, and model deletion also removes the model's catalog entries.
 */
package com.velvora.app.awe.report.service;

import com.velvora.app.awe.report.comp.FinanceItemComp;
import com.velvora.app.awe.report.comp.ReportModelComp;
import com.velvora.are.A3Exception;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.osf.message.ServiceMessage2;

public class ReportManageService {
	
	//删除指定编号的财务科目
	public void deleteByItemNo(JBOTransaction tx,ServiceMessage2 request,ServiceMessage2 response) throws A3Exception {
		String ItemNo = request.getBody().getString("ItemNo");
		FinanceItemComp comp = new FinanceItemComp();
		comp.deleteByItemNo(tx, ItemNo);
	}

	//删除指定的模型
	public void deleteByModelNo(JBOTransaction tx, ServiceMessage2 request,
			ServiceMessage2 response) throws A3Exception {
		String modelNo = request.getBody().getString("ModelNo");
		
		//模型删除（含对应的报表目录）
		ReportModelComp comp = new ReportModelComp();
		comp.deleteReportModel(tx, modelNo);
	}

	//删除指定行编号的模型记录
	public void deleteByRowNo(JBOTransaction tx,ServiceMessage2 request,ServiceMessage2 response) throws A3Exception {
		String RowNo = request.getBody().getString("RowNo");
	
		ReportModelComp comp = new ReportModelComp();
		comp.deleteByRowNo(tx, RowNo);
	}
}
