/*
 * Writes an audit row to SYSTEM_LOG, then deletes a customer's basic record and individual record.
 * The acting user is loaded from the input user ID, and the organisation from that user. Both go
 * into the log row along with a new serial number and the current time. The log insert runs first,
 * then the two deletes, all on the shared transaction.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.StringFunction;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASOrg;
import com.velvora.context.ASUser;

public class DeleteCustomerRecord extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {
		//将传入的基本参数转成对应变量
		String sCustomerID = (String)this.getAttribute("CustomerID");
		String sInputUserID = (String)this.getAttribute("InputUserID");
		//根据入参取得登录人对象
		ASUser CurUser = ASUser.getUser(sInputUserID,Sqlca);
		ASOrg CurOrg = new ASOrg(CurUser.getOrgID(),Sqlca);
		
		String sSql1 = "";//---存放sql语句
		String sSql2 = "";//---存放sql语句
		String sSql3 = "";//---存放sql语句
		
		String sEventType = "DeleteCustomer";
		String sEventDescribe = "无效用户删除,删除ID："+sCustomerID;	
		// A fresh key for the log row, taken from the SerialNo column of SYSTEM_LOG.
		String sSerialNo = DBKeyHelp.getSerialNo("SYSTEM_LOG", "SerialNo",Sqlca);
		//记录日志信息
		sSql1 = 	"insert into SYSTEM_LOG(SerialNo,OccurTime,OrgID,UserID,EventType,EventDescribe)" +
				" values('"+sSerialNo+"','"+StringFunction.getTodayNow()+"','"+CurOrg.getOrgID()+"','" +
				""+CurUser.getUserID()+"','"+sEventType+"','"+escapeSql(sEventDescribe)+"')";
		Sqlca.executeSQL(sSql1);
		//删除客户基本信息表
		sSql2 = " delete from CUSTOMER_INFO where CustomerID = '"+escapeSql(sCustomerID)+"'";
		Sqlca.executeSQL(sSql2);
		//删除IND_INFO表中的客户信息
		sSql3 = " delete from IND_INFO where CustomerID = '"+escapeSql(sCustomerID)+"'";
		Sqlca.executeSQL(sSql3);
		//返回成功标志
		return "success";
	}

	/**
	 * Doubles single quotes so the value stays inside its SQL literal; null is returned unchanged.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
