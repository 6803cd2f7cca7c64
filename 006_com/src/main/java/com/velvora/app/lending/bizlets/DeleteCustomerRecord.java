/*
 * Records a DeleteCustomer event in SYSTEM_LOG, then deletes the customer's CUSTOMER_INFO and
 * IND_INFO rows and returns "success". The acting user and that user's organisation are loaded
 * from InputUserID only to fill the log row's OrgID and UserID.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASOrg;
import com.velvora.context.ASUser;

public class DeleteCustomerRecord extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		//获取输入参数
		String sCustomerID = (String)this.getAttribute("CustomerID");
		String sUserID = (String)this.getAttribute("InputUserID");

		ASUser CurUser = new ASUser(sUserID,Sqlca);
		ASOrg CurOrg = new ASOrg(CurUser.OrgID,Sqlca);
		String sLogSerialNo = "";
		String sOccurTime = "";
		String sOccurOrg = "";
		String sOccurUser = "";
		
		String sLogEventType = "DeleteCustomer";
		String sLogEventDescribe = "无效用户删除,删除ID："+sCustomerID;
			
		// A fresh SerialNo for SYSTEM_LOG comes from DBFunction.getSerialNo.
		sLogSerialNo = DBFunction.getSerialNo("SYSTEM_LOG","SerialNo",Sqlca);
		//注册System_Log  
		String sTempLog = "insert into SYSTEM_LOG(SerialNo,OccurTime,OrgID,UserID,EventType,EventDescribe)"+ 
					  " values('"+sLogSerialNo+"','"+StringFunction.getTodayNow()+"','"+CurOrg.OrgID+"','"+CurUser.UserID+"','"+sLogEventType+"','"+quoteLiteral(sLogEventDescribe)+"')";
		Sqlca.executeSQL(sTempLog);
	
		String sSql1 = " delete from CUSTOMER_INFO where CustomerID = '"+quoteLiteral(sCustomerID)+"'";
		
		String sSql2 = " delete from IND_INFO where CustomerID = '"+quoteLiteral(sCustomerID)+"'";


		// The log row is inserted before either delete runs.
		Sqlca.executeSQL(sSql1);
		Sqlca.executeSQL(sSql2);

		return "success" ;
	}

	/**
	 * Doubles single quotes so the value stays one SQL literal; null is returned unchanged.
	 */
	private static String quoteLiteral(String s) {
		return s == null ? null : s.replace("'", "''");
	}
}
