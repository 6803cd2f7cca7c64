/*
 * One endpoint triggers MailSendService.sendSaleReportMail and returns a success code without
 * reading the request.
 */
package com.seldetia.dspc.web.controller;

import com.seldetia.dspc.service.MailSendService;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class MailController {

	/**
	 * 发送销售报表邮件
	 */
	@RequestMapping(value = "/sendSaleReportMail",method = RequestMethod.POST)
	@ResponseBody
	public Map<String,Object> sendSaleReportMail(HttpServletRequest request){
		Map<String,Object> map = new HashMap<String,Object>();
		
		// The success code is returned whatever the mail service does, unless it throws, in which
		// case the exception leaves the method.
		map.put("RetCode", "SUC000");
		map.put("RetMsg", "成功");	
		
		MailSendService ms = new MailSendService();
		ms.sendSaleReportMail();
		
		return map;
	}
	
}
