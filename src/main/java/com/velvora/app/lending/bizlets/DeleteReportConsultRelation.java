/*
 * Deletes every work consult, loan record, credit consult and consult query row carrying the given
 * ReportNo, then returns "1". A missing ReportNo is treated as an empty string, and each statement
 * runs whether or not the earlier ones matched rows.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class DeleteReportConsultRelation extends Bizlet {
   
	@Override
	public Object run(Transaction Sqlca) throws Exception {

		String sSql = "";
		String sReportNo = (String) this.getAttribute("ReportNo");
		String sResult = "";

		if(sReportNo == null) sReportNo="";
		
		sSql = " delete from WORKCONSULT_RECORD where ReportNo='"+sReportNo+"'";
		Sqlca.executeSQL(sSql);
		
		sSql = " delete from LOANRECORD_INFO where ReportNo='"+sReportNo+"'";
		Sqlca.executeSQL(sSql);
		
		sSql = " delete from CREDITCONSULT_RECORD where ReportNo='"+sReportNo+"'";
		Sqlca.executeSQL(sSql);
		
		sSql = " delete from RECORDCONSULT_QUERY where ReportNo='"+sReportNo+"'";
		Sqlca.executeSQL(sSql);
		
		sResult = "1";
		return sResult;
	}

}
