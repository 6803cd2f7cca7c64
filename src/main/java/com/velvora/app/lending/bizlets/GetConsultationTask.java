/*
 * Hands the calling user the first unclaimed CHECKUP_INFO task for the given object and event
 * type. It resolves the user, finds the task with the lowest ObjectNo that has no DealOrgID and
 * belongs to one of the user's C10–C13 roles, and stamps it with the current time, user and org.
 * It returns that task's SerialNo, or "" when none is waiting.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

public class GetConsultationTask extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
	
		String sObjectType = (String)this.getAttribute("ObjectType");
		String sObjectNo = (String)this.getAttribute("ObjectNo");
		String sEventType = (String)this.getAttribute("EventType");
		String sEventType1 = (String)this.getAttribute("Event1");
		String sUserID = (String)this.getAttribute("UserID");
		
		if (sObjectType == null) sObjectType = "";	
		if (sObjectNo == null) sObjectNo = "";
 		if (sEventType == null) sEventType = "";
 		if (sEventType1 == null) sEventType1 = "";
		if(sUserID == null) sUserID="";
		
		// The role lookup uses this object's user ID and org, while DealUserID below takes the raw
		// UserID attribute.
		ASUser User=ASUser.getUser(sUserID, Sqlca);//用户对象

		String sSerialNo="";
		ASResultSet rs = null;			//定义结果集
		String sSql = "";
		
		//查询当前用户角色下是否有未处理的任务，如果有，取第一条任务
		sSql = " select SerialNo from CHECKUP_INFO where ObjectType = '"+sqlLiteral(sObjectType)+"' and EventType = '"+sqlLiteral(sEventType)+"'"
		+" and (DealOrgID is null or DealOrgID = '') and RoleID in (select RoleID from USER_ROLE where UserID = '"+sqlLiteral(User.getUserID())+"' and RoleID in('C10','C11','C12','C13'))"
		+" order by ObjectNo ";
		rs = Sqlca.getASResultSet(sSql);		
		if(rs.next()){
			sSerialNo = DataConvert.toString(rs.getString(1));				
		}
		rs.getStatement().close();
		//记录任务的开始时间和处理人
		Sqlca.executeSQL("update CHECKUP_INFO set ActualBeginTime = '"+StringFunction.getTodayNow()+"',DealUserID='"+sqlLiteral(sUserID)+"',DealOrgID='"+sqlLiteral(User.getOrgID())+"' "
				+" where SerialNo='"+sqlLiteral(sSerialNo)+"' ");
		
		return sSerialNo;
	}

	private static String sqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
