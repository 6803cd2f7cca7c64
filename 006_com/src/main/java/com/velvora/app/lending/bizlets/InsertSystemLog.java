/*
 * Writes one event row into SYSTEM_LOG from the bizlet's attributes. For the "Exponent" event type
 * it also stamps the matching AreaCode entry in CODE_LIBRARY with the deduct month and the user.
 * Both writes run in one explicit transaction on the caller's connection, and the connection's
 * auto-commit setting is put back afterwards. The result is the string "success" or "fail";
 * failures of the writes are not thrown.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

import org.apache.commons.lang.StringEscapeUtils;

public class InsertSystemLog extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception{
		String sRelativeNo = StringEscapeUtils.escapeSql(DataConvert.toString((String)this.getAttribute("RelativeNo")));//关联流水号
		String sEventType = StringEscapeUtils.escapeSql(DataConvert.toString((String)this.getAttribute("EventType")));//日志类型
		String sLastStatus = StringEscapeUtils.escapeSql(DataConvert.toString((String)this.getAttribute("LastStatus")));//修改前状态
		String sModifiedStatus = StringEscapeUtils.escapeSql(DataConvert.toString((String)this.getAttribute("ModifiedStatus")));//修改后状态      
		String sUserID = StringEscapeUtils.escapeSql(DataConvert.toString((String)this.getAttribute("UserID")));//操作员
		String sOrgID = StringEscapeUtils.escapeSql(DataConvert.toString((String)this.getAttribute("OrgID")));//操作机构
		String sEventDescribe = StringEscapeUtils.escapeSql(DataConvert.toString((String)this.getAttribute("EventDescribe")));//事件描述  
		// The occurrence time uses the current deduction date from PLOAN_SETUP, not the calendar
		// date, followed by the current time of day.
		String sDeductDate = Sqlca.getString(" select CurDeductDate from PLOAN_SETUP ");
		String sOccurTime = sDeductDate+" "+StringFunction.getNow();//发生时间取当前扣款期的日期
		String sNewId = DBFunction.getSerialNo("SYSTEM_LOG","SerialNo",Sqlca);
		String sReturn = "";
		String sReturnInfo = "fail";
		String sSql = " ('"+sNewId+"','"+sRelativeNo+"','"+sEventType+"','"+sLastStatus+"','"+sModifiedStatus+"'," +
				" '"+sUserID+"','"+sOrgID+"','"+sOccurTime+"','"+sEventDescribe+"') ";
		// Saving the caller's auto-commit flag lets the finally block restore it whether the
		// commit or the rollback ran.
		boolean old = Sqlca.conn.getAutoCommit(); //保存原始事务设置
		Sqlca.conn.setAutoCommit(false);
		try{
			Sqlca.executeSQL(" insert into SYSTEM_LOG (SerialNo,RelativeNo,EventType,LastStatus,ModifiedStatus, " +
			" UserID,OrgID,OccurTime,EventDescribe) VALUES "+sSql);
			//如果日志类型为Exponent，更新CODE_LIBRARY表中对应地区的Attribute3,Attribute4字段
			if(sEventType.equals("Exponent")){
				// Attribute3 gets the first seven characters of the deduct date; a date shorter
				// than seven characters throws here, and the catch below rolls back the log row as
				// well.
				Sqlca.executeSQL(" update CODE_LIBRARY set Attribute3='"+sDeductDate.substring(0,7)+
						"',Attribute4='" + sUserID + "' where CodeNo='AreaCode' and ItemNo='"+sRelativeNo+"'");
			}
			Sqlca.conn.commit();
			sReturnInfo = "success";
		}
		catch(Exception e){
			// A failure in either statement undoes both, so the log row and the area stamp are
			// kept together or not at all; the exception is swallowed and the caller only sees
			// "fail".
			Sqlca.conn.rollback();
		}
		finally{
			Sqlca.conn.setAutoCommit(old);
		}
		return sReturnInfo;
	}
}
