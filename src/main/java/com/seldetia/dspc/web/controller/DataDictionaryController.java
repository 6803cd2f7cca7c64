/*
 * Serves one POST endpoint, /saleChannels. It ignores the request body, asks
 * SaleChannelsSearchService for the sale channel list and returns it under "ARRAY" with a fixed
 * success code and message.
 */
package com.seldetia.dspc.web.controller;

import com.seldetia.dspc.service.SaleChannelsSearchService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class DataDictionaryController {
	

	/** 销售渠道查询接口 */
	@RequestMapping(value = "/saleChannels", method = RequestMethod.POST)
  	@ResponseBody
  	public Map<String, Object> saleChannelSearch(HttpServletRequest request) {
		// Success is set before the query runs; an exception from the service is not caught and
		// leaves the method.
		Map<String, Object> resultMap = new HashMap<String, Object>();
		resultMap.put("RetCode", "SUC000");
		resultMap.put("RetMsg", "成功");
		SaleChannelsSearchService loanOperation = new SaleChannelsSearchService();
		List<Object> saleChannel = loanOperation.saleChannelsSearch();
		resultMap.put("ARRAY", saleChannel);
		System.out.println("接口/saleChannels返回给请求端的报文为:" + resultMap.toString());
		return resultMap;
	}
}
