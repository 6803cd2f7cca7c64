/*
 * Two POST endpoints that return their map as the response body. /areaCodeInfo fills a success map
 * with the area list from AreaService.selectAreaInfo(). /batchCalc reads the request body, parses
 * it as JSON and returns a fixed success map.
 */
package com.seldetia.dspc.web.controller;

import com.seldetia.dspc.service.AreaService;
import com.seldetia.dspc.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 接口：
 * 地址信息查询
 */
@Controller
public class AreaInfoController {
	@RequestMapping(value = "/areaCodeInfo", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> areaCodeInfo(HttpServletRequest request) {
		Map<String, Object> map = new HashMap<String, Object>();

		// The return code and message are set before the lookup, so an exception from AreaService
		// propagates out of the method and this map is never returned.
		map.put("RetCode", "SUC000");
		map.put("RetMsg", "成功");

		AreaService aservice = new AreaService();
		map.put("AreaCodeArray", aservice.selectAreaInfo());

		System.out.println("接口/areaCodeInfo返回给请求端的报文:"+map.toString());
		return map;
	}
	
	/**
	 * 接口：
	 * 批量计算
	 * @param request
	 * @return map
	 */
	@RequestMapping(value = "/batchCalc", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> batchCalc(HttpServletRequest request) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("RetCode", "SUC000");
		map.put("RetMsg", "成功");
		
		String jsonString = JsonUtils.readJSONString(request);
		// A body that is not a JSON object makes this constructor throw, so the request fails
		// instead of returning SUC000.
		JSONObject jsonObject = new JSONObject(jsonString);
		
		System.out.println("接口/batchCalc返回给请求端的报文:"+map.toString());
		return map;
	}
}
