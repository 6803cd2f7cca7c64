/*
 * Returns the product list from ProductInfoService.selectProductInfo under the PRODUCTARRAY key,
 * together with a fixed success code. The request body is not read.
 */
package com.seldetia.dspc.web.controller;

import com.seldetia.dspc.service.ProductInfoService;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * @ClassName: ProductIntroduceController
 * 
 */
@Controller
public class ProductIntroduceController {
    
	/**
     * 
     * 产品说明
     */
    @ResponseBody
    @RequestMapping(value = "/productInfo", method = RequestMethod.POST)
    public Map<String, Object> areaCodeInfo(HttpServletRequest request) {
    	//参数定义
    	Map<String, Object> mapResult = new HashMap<String, Object>();

    	mapResult.put("RetCode", "SUC000");
		mapResult.put("RetMsg", "成功");
		ProductInfoService productInfoService = new ProductInfoService();
		
		// The result of selectProductInfo is placed in the map as it is. An exception from it
		// propagates out, so no response map is sent.
		mapResult.put("PRODUCTARRAY", productInfoService.selectProductInfo());

		return mapResult;
    	
    }
}
