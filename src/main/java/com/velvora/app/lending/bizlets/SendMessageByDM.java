/*
 * Sends an SMS from the CustomerName, MobileTelephone and SendMassases attributes, passing UserID
 * as the sender to SenderMasage.sendMassage with the transaction, and returns its result
 * unchanged.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.massige.SenderMasage;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 功能：发送短信（指定发送人）
 */
public class SendMessageByDM extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		//客户名称
		String sCustomerName = (String)this.getAttribute("CustomerName");
		//客户手机号码
		String sMobileTelephone = (String)this.getAttribute("MobileTelephone");
		//短信发送内容
		String sMessage  = (String)this.getAttribute("SendMassases");
		//发送人
		String sUserId  = (String)this.getAttribute("UserID");
		return new SenderMasage().sendMassage(sMobileTelephone,sMessage, sCustomerName,sUserId,Sqlca);
	 		
	}	

}
