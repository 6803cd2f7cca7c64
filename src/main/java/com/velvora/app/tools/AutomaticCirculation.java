/*
 * Looks up who handled the most recent FLOW_TASK row for one flow, phase, object number and object
 * type, and returns it as "userId@userName".
 */
package com.velvora.app.tools;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
* 查询指定流程环节最近一条任务的处理人，返回 用户编号@用户名称
	参数类型：流程编号，环节号，客户号/合同号,ObjectType
*/
public class AutomaticCirculation {

	public static String run(Transaction  Sqlca,String FlowNo,String PhaseNo,String ApplySerialNo,String ObjectType) throws Exception{
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sSql =null;
		String sUserID="",sUserName="";
		// The subquery picks the highest SERIALNO among matching tasks; when none match it yields
		// NULL, the outer equality matches nothing, and the method returns "@".
		sSql = " SELECT   USERID,USERNAME FROM  FLOW_TASK   WHERE   SERIALNO=(select  MAX(SERIALNO) from   flow_task  where   FLOWNO=?  AND  PHASENO=?  AND  ObjectNo=?   and    ObjectType=?)";
		
		ps = Sqlca.conn.prepareStatement(sSql);
		ps.setString(1, FlowNo);
		ps.setString(2, PhaseNo);
		ps.setString(3, ApplySerialNo);
		ps.setString(4, ObjectType);
		rs = ps.executeQuery();
		if(rs.next()){
		     sUserID = DataConvert.toString(rs.getString("USERID"));
		     sUserName = DataConvert.toString(rs.getString("USERNAME"));
		}
		rs.close();
		ps.close();
		return sUserID+"@"+sUserName;
	}
}
