/*
 * Adds a co-borrower row to BUSINESS_APPLICANT for the given object and returns the new row's
 * serial number. Missing attributes become empty strings before the insert.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 功能：新增共借人信息
 *
 */
public class CreateCoBorrower extends Bizlet
{
	public Object run(Transaction Sqlca) throws Exception
	{
		String sObjectType = (String)this.getAttribute("ObjectType");
		String sObjectNo = (String)this.getAttribute("ObjectNo");
		String sCoBorrowerID = (String)this.getAttribute("CoBorrowerID");
		String sCoBorrowerName = (String)this.getAttribute("CoBorrowerName");
		String sStatus = (String)this.getAttribute("Status");
		
		// Without these defaults, escapeSql would return null and the concatenation would write
		// the text null into the quoted values.
		if(sObjectType==null) sObjectType="";
		if(sObjectNo==null) sObjectNo="";
		if(sCoBorrowerID==null) sCoBorrowerID="";
		if(sCoBorrowerName==null) sCoBorrowerName="";
		if(sStatus==null) sStatus="";
		
		// The key is generated before the insert because the same value is both stored and
		// returned.
		String sSerialNo = DBKeyHelp.getSerialNo("BUSINESS_APPLICANT","SERIALNO","",null); 		
		String Sql =" insert into BUSINESS_APPLICANT(OBJECTTYPE,OBJECTNO,SERIALNO,APPLICANTID,APPLICANTNAME,Status) "
			+" values('"+escapeSql(sObjectType)+"','"+escapeSql(sObjectNo)+"','"+sSerialNo+"','"+escapeSql(sCoBorrowerID)+"','"+escapeSql(sCoBorrowerName)+"','"+escapeSql(sStatus)+"') ";
		
		Sqlca.executeSQL(Sql);
		
		return sSerialNo;
	
	}

	private static String escapeSql(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}

}
