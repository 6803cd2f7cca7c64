/*
 * Three POST endpoints delegate to OuterCustomerService and return its map unchanged, logging it
 * to standard output. Only the first endpoint ignores the request; the other two pass the whole
 * request so the service can read its fields.
 */
package com.seldetia.dspc.web.controller;

import com.seldetia.dspc.service.OuterCustomerService;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**客户信息获取
 */
@Controller
public class OuterCustomer {


	
	//获取分公司信息
		@RequestMapping(value = "/myGetOrgInfo1", method = RequestMethod.POST)
		@ResponseBody
		public Map<String, Object> myGetOrgInfo1(HttpServletRequest request) {
			System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>获取分公司start");
			OuterCustomerService outerCustomerService = new OuterCustomerService();
			// This endpoint builds no response fields of its own; RetCode and any data come only
			// from getOrgInfo.
			Map<String, Object> map =outerCustomerService.getOrgInfo();
			System.out.println(">>>>>>>>>>>>>>>>>>>>接口/getOrgInfo返回给请求端的报文:"+map.toString());
			return map;
		}
		
		//保存留言信息
		@RequestMapping(value = "/saveMessageInfo", method = RequestMethod.POST)
		@ResponseBody
		public Map<String, Object> saveMessageInfo(HttpServletRequest request) {
			OuterCustomerService outerCustomerService = new OuterCustomerService();
			// The raw request goes to the service, so any parsing and validation of the message
			// happens there.
			Map<String, Object> map =outerCustomerService.saveOrgInfo(request);
			System.out.println("接口/saveMessageInfo返回给请求端的报文:"+map.toString());
			return map;
		}

		//保存外部用户信息
		@RequestMapping(value = "/saveExternalUser", method = RequestMethod.POST)
		@ResponseBody
		public Map<String, Object> saveExternalUser(HttpServletRequest request) {
			OuterCustomerService outerCustomerService = new OuterCustomerService();
			// Likewise, the external user's fields are read from the request by
			// saveExternalUserInfo.
			Map<String, Object> map =outerCustomerService.saveExternalUserInfo(request);
			System.out.println("接口/saveExternalUser返回给请求端的报文:"+map.toString());
			return map;
		}

}
