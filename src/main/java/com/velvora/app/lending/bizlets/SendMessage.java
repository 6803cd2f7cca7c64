/*
 * Sends an SMS by passing the MobileTelephone, SendMassases and CustomerName attributes, with the
 * transaction, to SenderMasage.sendMassage, and returns its result unchanged.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.massige.SenderMasage;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 功能：发送短信
 */
public class SendMessage extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		//客户名称--------->接受人
		String sCustomerName = (String)this.getAttribute("CustomerName");
		//客户手机号码------------>短信目的地
		String sMobileTelephone = (String)this.getAttribute("MobileTelephone");
		//短信发送内容---------->短信发送内容
		String sMessage  = (String)this.getAttribute("SendMassases");
		return new SenderMasage().sendMassage(sMobileTelephone,sMessage, sCustomerName, Sqlca);
	 		
	}	

	
}
