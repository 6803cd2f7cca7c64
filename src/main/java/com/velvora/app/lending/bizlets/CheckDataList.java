/*
 * Summarises an object's checklist into cklst_record. If any Cklst_data row for the ObjectType and
 * ObjectNo has CheckResult "N", the summary is "N"; otherwise it is "Y". The summary is written
 * together with the updating user and today's date, and the method returns an empty string.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.SqlObject;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class CheckDataList extends Bizlet{
	/**
	 *检查信贷资料清单和信贷资料细目
	*/
	public Object run(Transaction Sqlca) throws Exception{
		
		String sReturn = "";
		String IsYesNo = "Y";
		String sUpdateUser=(String)this.getAttribute("UpdateUser");
		String sObjectType=(String)this.getAttribute("ObjectType");
		String sObjectNo=(String)this.getAttribute("ObjectNo");
		if(sObjectType==null) sObjectType="";
		if(sObjectNo==null) sObjectNo="";
		
		ASResultSet rs = Sqlca.getASResultSet(new SqlObject("select cd.CheckResult from Cklst_data cd  where" 
				+ " ObjectType=:ObjectType and ObjectNo=:ObjectNo")
				.setParameter("ObjectType", sObjectType).setParameter("ObjectNo", sObjectNo));
		
		// An empty result set leaves IsYesNo at "Y", and the first "N" found ends the scan.
		while(rs.next()){
			if("N".equals(rs.getString("CheckResult"))){
				IsYesNo = "N";
				break;		
			}
		}
		
		rs.getStatement().close();
		// Every cklst_record row for the object gets the same summary. UpdateUser is not
		// defaulted, so it may be written as null.
		Sqlca.executeSQL(new SqlObject("update cklst_record set CheckResult=:CheckResult,UpdateUser=:UpdateUser," +
				"UpdateTime=:UpdateTime where ObjectType=:ObjectType and ObjectNo=:ObjectNo")
				.setParameter("CheckResult", IsYesNo).setParameter("UpdateUser", sUpdateUser)
				.setParameter("UpdateTime", StringFunction.getToday())
				.setParameter("ObjectType", sObjectType).setParameter("ObjectNo", sObjectNo));
		
		return sReturn;
	}
}
