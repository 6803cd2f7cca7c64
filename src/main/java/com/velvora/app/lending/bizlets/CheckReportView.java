/*
 * Checks that three summary records of a credit report, found by ReportNo, have both of their
 * figures filled. The Flag attribute picks one of two sets of three tables: NormalScore or
 * LeadScore. Only the first row of each query is read, and an empty figure sets that table's flag
 * to "F". Any "F" gives "false", otherwise "true". A table with no row sets no flag and so passes.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

public class CheckReportView extends Bizlet {
	
	/**
	 * The query text and cursor are fields that are reassigned for each of the three queries in a
	 * run.
	 */
	public String sSql = "";
	public ASResultSet rs = null;
	/**
	 * Result of run; when Flag is neither NormalScore nor LeadScore, run returns whatever this
	 * field holds, which is empty on a new instance.
	 */
	String sReturnValue = "";
	String sLatest6Sum = "";
	String sLatest12Sum = "";
	String sLatest6Sum1="";
	String sLatest12Sum1="";
	String sOrgSum1="";
	String sOrgSum2="";
	
	public Object run(Transaction Sqlca) throws Exception{
		
	
		//将空值转化为空字符串
	    String sReportNo = (String)this.getAttribute("ReportNo");
	    
	    String sFlag = (String)this.getAttribute("Flag"); 
	    if(sReportNo == null) sReportNo = "";
	    if(sFlag == null) sFlag = "";
	    String sFlag1 = "";
	    String sFlag2 = "";
	    String sFlag3 = "";
	    
	    if("NormalScore".equals(sFlag)){
	    	
	    	sSql =  " select Latest6Sum,Latest12Sum from ZX_LoanRecord where ReportNo = '"+escape(sReportNo)+"' ";
			rs = Sqlca.getASResultSet(sSql);
			if(rs.next()){
				sLatest6Sum = DataConvert.toString(rs.getString("Latest6Sum"));
				sLatest12Sum = DataConvert.toString(rs.getString("Latest12Sum"));
				// A row with either sum null or empty fails this table's check; a missing row
				// leaves sFlag1 empty, which counts as passing.
				if(sLatest6Sum == null || "".equals(sLatest6Sum) || sLatest12Sum == null || "".equals(sLatest12Sum)) sFlag1 = "F";
			}
			// Closes each statement before rs is reassigned, so no cursor stays open across the
			// three queries.
			rs.getStatement().close();
			
			sSql =  " select Latest6Sum,Latest12Sum from ZX_CreditRecord where ReportNo = '"+escape(sReportNo)+"' ";
			rs = Sqlca.getASResultSet(sSql);
			if(rs.next()){
				sLatest6Sum1 = DataConvert.toString(rs.getString("Latest6Sum"));
				sLatest12Sum1 = DataConvert.toString(rs.getString("Latest12Sum"));
				if(sLatest6Sum1 == null || "".equals(sLatest6Sum1) || sLatest12Sum1 == null || "".equals(sLatest12Sum1)) sFlag2 = "F";
			}
			rs.getStatement().close();
			
			sSql =  " select OrgSum1,OrgSum2 from ZXRECORD_QUERY where ReportNo = '"+escape(sReportNo)+"' ";
			rs = Sqlca.getASResultSet(sSql);
			if(rs.next()){
				sOrgSum1 = DataConvert.toString(rs.getString("OrgSum1"));
				sOrgSum2 = DataConvert.toString(rs.getString("OrgSum2"));
				// The query-count table must have both OrgSum1 and OrgSum2 filled.
				if(sOrgSum1 == null || "".equals(sOrgSum1) || sOrgSum2 == null || "".equals(sOrgSum2)) sFlag3 = "F";
			}
			rs.getStatement().close();
		
			// One failed table is enough: flags F, empty, empty still give "false".
			if ("F".equals(sFlag1) || "F".equals(sFlag2) ||"F".equals(sFlag3)){
				sReturnValue="false";
			} else{
				sReturnValue="true";
			}
	    } else if("LeadScore".equals(sFlag)){
	    	// The same three checks, run against the lead-score tables instead.
	    	sSql =  " select Latest6Sum,Latest12Sum from LOANRECORD_INFO where ReportNo = '"+escape(sReportNo)+"' ";
			rs = Sqlca.getASResultSet(sSql);
			if(rs.next()){
				sLatest6Sum = DataConvert.toString(rs.getString("Latest6Sum"));
				sLatest12Sum = DataConvert.toString(rs.getString("Latest12Sum"));
				if(sLatest6Sum == null || "".equals(sLatest6Sum) || sLatest12Sum == null || "".equals(sLatest12Sum)) sFlag1 = "F";
			}
			rs.getStatement().close();
			
			sSql =  " select Latest6Sum,Latest12Sum from CREDITCONSULT_RECORD where ReportNo = '"+escape(sReportNo)+"' ";
			rs = Sqlca.getASResultSet(sSql);
			if(rs.next()){
				sLatest6Sum1 = DataConvert.toString(rs.getString("Latest6Sum"));
				sLatest12Sum1 = DataConvert.toString(rs.getString("Latest12Sum"));
				if(sLatest6Sum1 == null || "".equals(sLatest6Sum1) || sLatest12Sum1 == null || "".equals(sLatest12Sum1)) sFlag2 = "F";
			}
			rs.getStatement().close();
			
			sSql =  " select OrgSum1,OrgSum2 from RECORDCONSULT_QUERY where ReportNo = '"+escape(sReportNo)+"' ";
			rs = Sqlca.getASResultSet(sSql);
			if(rs.next()){
				sOrgSum1 = DataConvert.toString(rs.getString("OrgSum1"));
				sOrgSum2 = DataConvert.toString(rs.getString("OrgSum2"));
				if(sOrgSum1 == null || "".equals(sOrgSum1) || sOrgSum2 == null || "".equals(sOrgSum2)) sFlag3 = "F";
			}
			rs.getStatement().close();
		
			if ("F".equals(sFlag1) || "F".equals(sFlag2) ||"F".equals(sFlag3)){
				sReturnValue="false";
			} else{
				sReturnValue="true";
			}
	    }
		return sReturnValue;
	}

	/**
	 * Doubles single quotes so report numbers can sit inside quoted SQL literals.
	 */
	private static String escape(String sValue) {
		return sValue == null ? null : sValue.replaceAll("'", "''");
	}
}
