/*
 * Deletes every row whose ReportNo equals the ReportNo attribute from four credit-report tables,
 * using the caller's transaction without committing, and returns "1".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 征信冲正业务：删除征信关联数据：ZX_LoanRecord征信流水表、ZX_CreditRecord信贷明细表、ZXRECORD_QUERY征信查询报文表
 */
public class DeleteZXRelation extends Bizlet{
	
	public Object run(Transaction Sqlca) throws Exception 
	{
		
		//获取查询基本信息表中的信用报告编号
		String sReportNo = (String) this.getAttribute("ReportNo");
		
		// A missing ReportNo becomes an empty string instead of the text null inside the SQL.
		if(sReportNo == null) sReportNo = "";
		//转义单引号，防止拼接SQL时被注入
		sReportNo = sReportNo.replace("'", "''");
		
		Object err = null;
		Sqlca.executeSQL(" delete from ZX_PROFESSIONAL where ReportNo='"+sReportNo+"'");
		Sqlca.executeSQL(" delete from ZX_LoanRecord where ReportNo='"+sReportNo+"'");
		Sqlca.executeSQL(" delete from ZX_CreditRecord where ReportNo='"+sReportNo+"'");
		Sqlca.executeSQL(" delete from ZXRECORD_QUERY where ReportNo='"+sReportNo+"'");

		return "1";
		
	}
}
