/*
 * Counts the anti-fraud tasks for one object number and type, and returns them as "a@b@c@d". The
 * first three fields are finished tasks with status 0, 1 and 2, and the last is unfinished tasks
 * with status 0 or 1. The two queries run in turn, and each closes its statement before the next
 * one starts.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.util.HashMap;

public class GetAntiFraudStatus extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sObjectNo = (String)this.getAttribute("ObjectNo");
		String sObjectType = (String)this.getAttribute("ObjectType");
		
		// Null attributes become empty strings, so the escaping and the string concatenation below
		// never see null.
		if(sObjectNo == null) sObjectNo = "";
		if(sObjectType == null) sObjectType = "";
		sObjectNo = escapeQuotes(sObjectNo);
		sObjectType = escapeQuotes(sObjectType);
		
		ASResultSet rs = null;
		HashMap<String,String> sAntiFraudInfo = new HashMap<String,String>();
		
		int result0 = 0;
		int result1 = 0;
		int result2 = 0;
		int result3 = 0;

		//已完结数据检索
		rs = Sqlca.getASResultSet("select COUNT(status) as statussum,at.status as status from antifraud_task at where at.objectno = '"+sObjectNo+"' and at.ObjectType = '"+sObjectType+"' and at.TASKENDTIME  IS NOT NULL  group by at.status ");
		while(rs.next()){
			if(rs.getString("status")!=null&&!"".equals(rs.getString("status"))){
				// The map is keyed by status text, and the group by returns at most one row per
				// status, so no entry is overwritten.
				sAntiFraudInfo.put(rs.getString("status"), rs.getString("statussum"));
			}
		}
		rs.getStatement().close();
		
		// A status with no finished rows keeps zero; for example, finished rows 0→3 and 2→1 with
		// no open tasks give "3@0@1@0".
		if(sAntiFraudInfo.get("0")!=null)result0 = Integer.parseInt(sAntiFraudInfo.get("0"));
		if(sAntiFraudInfo.get("1")!=null)result1 = Integer.parseInt(sAntiFraudInfo.get("1"));
		if(sAntiFraudInfo.get("2")!=null)result2 = Integer.parseInt(sAntiFraudInfo.get("2"));
		
		//未完结数据检索
		rs = Sqlca.getASResultSet("select COUNT(status) as statussum from antifraud_task at where at.objectno = '"+sObjectNo+"' and at.ObjectType = '"+sObjectType+"' and at.status in ('1','0') and at.TASKENDTIME  IS NULL ");
		// The aggregate has no group by, so at most one row is read.
		if(rs.next()){
			if(rs.getString("statussum")!=null){
				result3 = Integer.parseInt(rs.getString("statussum"));
			}
		}
		rs.getStatement().close();

		return String.valueOf(result0)+"@"+result1+"@"+result2+"@"+result3;
	}

	private static String escapeQuotes(String s) {
		return s == null ? null : s.replace("'", "''");
	}

}
