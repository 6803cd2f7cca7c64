/*
 * Emails a user a notice that their lending-system account is open, including the user ID, and
 * returns MailSender's result, or 0 on an empty address or a runtime failure.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.util.HashMap;

public class SendUserEmail extends Bizlet{
	
	public Object run(Transaction Sqlca) throws Exception {
		String sEmail = (String)this.getAttribute("Email");
		String sUserName = (String)this.getAttribute("UserName");
		String sUserID = (String)this.getAttribute("UserID");
		StringBuffer sToAddress = new StringBuffer();
		String sReturn = "";
		try{
			HashMap h = new HashMap();
			// Only an empty Email string returns 0 early; a null attribute does not match this
			// check.
			if("".equals(sEmail)){
				return "0";
			}
			sToAddress.append(sEmail);
			h.put("Subject", "用户开通通知");//标题
			h.put("Description", "     您在信贷系统中申请的权限已经开通，用户名："+sUserID+"，密码：<INITIAL_PASSWORD> （请及时修改密码）。 如有疑问请联系科技部：it_support@company.example");//内容
			h.put("ToAddress", sToAddress.toString());//发送到的邮件地址
			MailSender sender = new MailSender(h); 
			sReturn = sender.mailSend();
		}catch(RuntimeException e){
			e.printStackTrace();
			sReturn = "0";
		}
		return sReturn;
	}
}
