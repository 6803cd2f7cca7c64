/*
 * Sends an SMS by loading settings from the path in the MessagePath configuration entry, then
 * running SendSMSMessage with the Templet attribute, the PhoneTel number and an empty parameter
 * map.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.awe.Configure;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.p2p.interfac.SMSMessageFoctory;
import com.velvora.p2p.interfac.sms.SendSMSMessage;

import java.util.HashMap;

/**
 * 发送信息
 */
public class MakePhoneMessage extends Bizlet{
    public Object run(Transaction Sqlca) throws Exception
    {
    	String sPhoneTel = (String)this.getAttribute("PhoneTel");   // 电话号码
    	if(sPhoneTel == null) sPhoneTel = "";
    	String sTemplet  = (String)this.getAttribute("Templet");  
    	if(sTemplet == null) sTemplet = "";

    	Configure CurConfig=null;
    	CurConfig=Configure.getInstance();
    	String sPath=CurConfig.getConfigure("MessagePath");
    	// The factory is initialized from that path before the sender is built; run returns null
    	// whenever it completes, so callers get no send status.
    	SMSMessageFoctory.initSMSConstant(sPath);
    	SendSMSMessage sms=new SendSMSMessage();
    	HashMap<String,Object> parametersvalue=new HashMap<String,Object>();
    	sms.execute(sTemplet, sPhoneTel, parametersvalue);
    	
    	return null;
    	
    }
}
