/*
 * Builds the P_appl_website request, which submits a website lead to the telemarketing platform.
 * It puts the lead's name, city id, gender and mobile number from the parameter map into a
 * P_appl_website sub-message under a root message, with no database access.
 */
package com.velvora.proj.itaiping.webservice.client.telmarket;

import com.velvora.message.Message;
import com.velvora.p2p.interfac.InterfaceHelper;
import com.velvora.proj.itaiping.webservice.client.telmarket.message.TelmarketRequestMessage;
import com.velvora.proj.itaiping.webservice.client.telmarket.message.TelmarketSPRequestMessage;

import java.sql.Connection;
import java.util.HashMap;

/**
 * 
 * 电销平台交易：电销平台网站留言客户提交交易
 */
public class TelmarketWebsiteComment extends AbstractTelmarketTranscation{

	@Override
	public void init(HashMap<String, Object> parameters,Connection conn)
			throws Exception {
		// A missing key becomes the text "null" through String.valueOf and is sent as that text.
		String customername = String.valueOf(parameters.get("customername"));//客户姓名
		String cityid = String.valueOf(parameters.get("cityid"));//居住城市id
		String gender = String.valueOf(parameters.get("gender"));//性别
		String mobile = String.valueOf(parameters.get("mobile"));//手机号
		
		// The sub-message id and its key inside the root both equal the service code returned
		// below.
		setRequest(new TelmarketRequestMessage());
		getRequest().setMessageId("root");
		Message spMessage = new TelmarketSPRequestMessage();
		spMessage.setMessageId("P_appl_website");
		getRequest().setMessage("P_appl_website", spMessage);
		
		logger.debug("开始电销发送电销平台交易-网站留言客户提交交易 ");
		
		InterfaceHelper.addField(spMessage, "i_customername", customername, fieldClass);
		InterfaceHelper.addField(spMessage, "i_cityid", cityid, fieldClass);
		InterfaceHelper.addField(spMessage, "i_gender", gender, fieldClass);
		InterfaceHelper.addField(spMessage, "i_mobile", mobile, fieldClass);
		
		logger.debug("发送电销平台交易-网站留言客户提交交易完成");
	}
	
	@Override
	public String getServiceCode() throws Exception {
		return "P_appl_website";
	}
}
