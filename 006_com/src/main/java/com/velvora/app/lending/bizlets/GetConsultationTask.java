/*
 * Claims the first unassigned CHECKUP_INFO task of a given ObjectType and EventType for a user and
 * returns its SerialNo. The select keeps rows with an empty DealOrgID whose RoleID is one of the
 * user's roles among C10 to C13, and takes the row with the lowest ObjectNo. The update then
 * stamps that row with the current time, the user and the user's OrgID.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

public class GetConsultationTask extends Bizlet{
	
	public Object run(Transaction Sqlca) throws Exception{
		String sObjectType = (String)this.getAttribute("ObjectType");
		String sObjectNo = (String)this.getAttribute("ObjectNo");
		String sEventType = (String)this.getAttribute("EventType");
		String sEvent1 = (String)this.getAttribute("Event1");
		String sUserID = (String)this.getAttribute("UserID");
       
        if(sObjectType == null) sObjectType = ""; 
        if(sObjectNo == null) sObjectNo = "";
        if(sEventType == null) sEventType = ""; 
        if(sEvent1 == null) sObjectNo = "";
        if(sUserID == null) sUserID = ""; 
        // 当前用户
		ASUser CurUser = new ASUser(sUserID,Sqlca);
		String sSerialNo = "";
		ASResultSet rs = null;
		String sSql = "";
		sSql = " select SerialNo from CHECKUP_INFO where ObjectType = '"+escapeSql(sObjectType)+"' "+
				"and EventType = '"+escapeSql(sEventType)+"' and (DealOrgID is null or DealOrgID = '') "+
				"and RoleID in (select RoleID from USER_ROLE where UserID = '"+escapeSql(CurUser.UserID)+"' and RoleID in('C10','C11','C12','C13')) "+
				"order by ObjectNo ";
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next()){
			sSerialNo = DataConvert.toString(rs.getString(1));
		}
		// When no row matches, sSerialNo stays empty, the update targets SerialNo '', and the
		// method returns the empty string.
		rs.getStatement().close();
		
		Sqlca.executeSQL("update CHECKUP_INFO set ActualBeginTime = '"+StringFunction.getTodayNow()+"',DealUserID='"+escapeSql(sUserID)+"',DealOrgID='"+escapeSql(CurUser.OrgID)+"' "+
				" where SerialNo='"+escapeSql(sSerialNo)+"' ");
		
		
		return sSerialNo;
	}
	
	/**
	 * Doubles single quotes so the value can be embedded in a quoted SQL literal; null passes
	 * through unchanged.
	 */
	private static String escapeSql(String s){
		return s == null ? null : s.replace("'", "''");
	}
	
	
}
