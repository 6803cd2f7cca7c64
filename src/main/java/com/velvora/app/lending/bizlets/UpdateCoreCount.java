/*
 * Flags a card count record as handled, looks up the applicant's customer name and the input
 * user's mobile number and name, fills a message template with them, sends it through
 * SenderMasage, and then flags the record as sent.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.massige.SenderMasage;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 更新卡片计数信息后,发送短信
 * */

public class UpdateCoreCount extends Bizlet{
	
	public Object run(Transaction Sqlca) throws Exception{
		
		String sSerialNo = (String)this.getAttribute("SerialNo");
		if(sSerialNo==null) sSerialNo ="";
		sSerialNo = sSerialNo.replace("'", "''");
		String sApplySerialNo = (String)this.getAttribute("ApplySerialNo"); 
		if(sApplySerialNo==null) sApplySerialNo ="";
		sApplySerialNo = sApplySerialNo.replace("'", "''");
		String sMobileTel = "";
		String sInputUserID="";
		String sCustomerName = "";
		String sInputUserName = "";
		
		// Auto-commit is switched off on the connection before the first update, so the JDBC
		// driver does not commit each following statement on its own.
		Sqlca.conn.setAutoCommit(false);
		Sqlca.executeSQL("update Card_Count_Info set Flag = '1' where serialno = '"+sSerialNo+"'");

		ASResultSet rs2 = Sqlca.getASResultSet("select ba.customername,ui.mobiletel,ui.username from business_apply ba ,"
				+ "user_info ui where ba.inputuserid = ui.userid and ba.serialno = '"+sApplySerialNo+"'");
		
		// Only the first joined row is read; with no match the phone, user name and customer name
		// stay empty and are still passed to sendMassage.
		if(rs2.next()){
			sMobileTel = DataConvert.toString(rs2.getString("mobiletel"));
			sInputUserName = DataConvert.toString(rs2.getString("username"));
			sCustomerName=DataConvert.toString(rs2.getString("customername"));
		}
		
		rs2.getStatement().close(); 

		//生成发送内容
		String sMessageType = DataConvert.toString(Sqlca.getString("select MessageModeno from message_config where messageType = '030'"));
		sMessageType=sMessageType.replace("#INPUTNAME#", sInputUserName).replace("#CUSTOMERNAME#", sCustomerName);
		
		//执行短信发送
	    SenderMasage sm = new SenderMasage();
	    sm.sendMassage(sMobileTel, sMessageType, sCustomerName, Sqlca);
		
		// Reached only if sendMassage returns normally; if it throws, SendMessageFlag stays unset.
		Sqlca.executeSQL("update Card_Count_Info set SendMessageFlag = '1' where serialno = '"+sSerialNo+"'");
		return "1";
	}

}
