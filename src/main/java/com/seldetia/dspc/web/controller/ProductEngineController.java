/*
 * Exposes a POST endpoint for product pre-screening that triggers ProductEngineService.prouctPre
 * and replies with a fixed success code.
 */
package com.seldetia.dspc.web.controller;

import com.seldetia.dspc.service.ProductEngineService;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * @ClassName: ProductEngineController.java
 * 
 */
@Controller
public class ProductEngineController {
    
	/**
     * 
     * 产品预审
     */
    @ResponseBody
    @RequestMapping(value = "/productPre", method = RequestMethod.POST)
    public Map<String, Object> productPre(HttpServletRequest request) {
    	//参数定义
    	Map<String, Object> mapResult = new HashMap<String, Object>();
    	// The success code is set before the service runs, and the service's outcome is never
    	// read. If prouctPre throws, the exception leaves the method and this map is not returned.
    	mapResult.put("RetCode", "SUC000");
		mapResult.put("RetMsg", "成功");
    	
		ProductEngineService productEngineService = new ProductEngineService();
		productEngineService.prouctPre();

		return mapResult;
    	
    }
}
