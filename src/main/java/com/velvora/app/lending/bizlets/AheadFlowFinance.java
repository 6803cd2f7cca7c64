/*
 * Hands the phase-2000 PrepayType flow task of a request over to the user recorded on that
 * request's FLOW_OBJECT row. It reads the user ID and name, updates FLOW_TASK with them and then
 * commits on its own connection. An error rolls back the work and turns the result into "false".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 把当前任务的用户名称和ID换成提前还款申请人的名字和ID
 *
 */
public class AheadFlowFinance extends Bizlet {

	private static String escapeSql(String sValue) {
		return sValue == null ? null : sValue.replace("'", "''");
	}

	public Object run(Transaction Sqlca) throws Exception {
		String ChangeSerialNo = DataConvert.toString((String)this.getAttribute("SerialNo"));		//申请流水号
		
		ASResultSet rs =null;
		String sReturn ="true";
		String userid ="";
		String username ="";
		try {
			rs = Sqlca.getASResultSet("select fo.userid as userid,fo.username as username from FLOW_OBJECT fo where fo.objectno='"+escapeSql(ChangeSerialNo)+"'");
			// Only the first flow object row is used; with none, both values stay empty and the
			// update writes empty user fields.
			if(rs.next()){
				userid=rs.getString("userid");
				username=rs.getString("username");
			}
			System.out.println("**********"+userid+"**********");
			Sqlca.executeSQL("update FLOW_TASK ft set ft.userid='"+escapeSql(userid)+"',ft.username='"+escapeSql(username)+"' where ft.objectno='"+escapeSql(ChangeSerialNo)+"' and ft.objecttype='PrepayType' and ft.phaseno='2000'");
		} catch (Exception e) {
			// After a rollback the result becomes "false"; the commit after finally still runs on
			// this path too.
			Sqlca.conn.rollback();
			sReturn="false";
			e.printStackTrace();
		} finally{
			if(rs!=null){
				rs.getStatement().close();
			}
		}
		// The commit runs on both the success and the error path.
		Sqlca.conn.commit();
		return sReturn;
	}
}
