/*
 * Creates an ARCHIVES_RELATIVE archive record for an object unless one already exists for the same
 * ObjectNo and ObjectType. The new record gets Status '01', today's date and a serial number made
 * of the Prefix attribute followed by a generated key. Returns "1" whether or not a row was
 * inserted.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class InsertArchivesRelative extends Bizlet{

	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public Object run(Transaction Sqlca) throws Exception {
		String sObjectNo = (String)this.getAttribute("ObjectNo");//对象编号
		String sObjectType = (String)this.getAttribute("ObjectType");//对象类型
		String sPrefix = (String)this.getAttribute("Prefix");//流水号前缀
		
		if(sObjectNo == null) sObjectNo = "";
		if(sObjectType == null) sObjectType = "";
		if(sPrefix == null) sPrefix = "";
		ASResultSet rs = null;
		String sSql = "";
		int iCount = 0;
		// The count decides whether to insert; if no row comes back, iCount stays 0 and an insert
		// follows.
		sSql = " select count(*) from ARCHIVES_RELATIVE  where ObjectNo = '"+escapeQuotes(sObjectNo)+"' and ObjectType = '"+escapeQuotes(sObjectType)+"' ";
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next()) iCount = rs.getInt(1);
		rs.getStatement().close();
		
		if(iCount == 0){
			String sSerialNo = DBKeyHelp.getSerialNo("ARCHIVES_RELATIVE", "SerialNo", "", Sqlca);//档案流水号
			sSql = " insert into ARCHIVES_RELATIVE(ObjectNo,ObjectType,SerialNo,Status,InputDate) "+
		 		   "values('"+escapeQuotes(sObjectNo)+"','"+escapeQuotes(sObjectType)+"','"+escapeQuotes(sPrefix+sSerialNo)+"','01','"+StringFunction.getToday()+"') ";
			Sqlca.executeSQL(sSql);
		}
		
		return "1";
	}

	
	
	
}
