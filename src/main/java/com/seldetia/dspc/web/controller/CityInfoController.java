/*
 * Returns the city list from CityService under the key CITYARRAY, with the fixed codes SUC000 and
 * 成功.
 */
package com.seldetia.dspc.web.controller;

import com.seldetia.dspc.service.CityService;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 获取城市信息接口
 */
@Controller
public class CityInfoController {
	/**
	 *  /cityInfo
	 *  返回字段CITYARRAY为城市信息
	 * */
	@RequestMapping(value="/cityInfo", method= RequestMethod.POST)
	@ResponseBody
	public Map<String,Object> areaCodeInfo(HttpServletRequest request) {
		Map<String,Object> resultMap = new HashMap<String, Object>();
		CityService cityService = new CityService();
		resultMap.put("RetCode", "SUC000");
        resultMap.put("RetMsg", "成功");
        // There is no error handling, so an exception from selectCityInfo propagates instead of
        // producing a failure code.
        resultMap.put("CITYARRAY", cityService.selectCityInfo());
        
        
        // The whole response, city list included, is printed to standard output on every call.
        System.out.println("接口/cityInfo返回给请求的报文为：" + resultMap.toString());
        
		return resultMap;
		
	}

}
