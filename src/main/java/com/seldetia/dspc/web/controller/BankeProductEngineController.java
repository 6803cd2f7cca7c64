/*
 * Exposes the product-preference query over POST and returns whatever map BankeProductEngine
 * builds from the raw request.
 */
package com.seldetia.dspc.web.controller;

import com.velvora.account.util.DateTools;
import com.seldetia.dspc.product.optengine.BankeProductEngine;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

//银客产品引擎控制器
@Controller
public class BankeProductEngineController {
	
	@SuppressWarnings("rawtypes")
	@RequestMapping(value="/queryProductPreferredList",method = { RequestMethod.POST})
	@ResponseBody
	//作为controller层的接口，这里并没有接收和封装参数到params中，由BankeProductEngine 中的 productEngine 方法从request接收  
	public Map<String,Object> queryProductPreferredList(HttpServletRequest request,HttpServletResponse response){
		HashMap params = new HashMap();
		System.out.println(DateTools.getCurrentOSTime()+"BankeProductEngineController传入参数："+params);
		// Passing null as the JSON argument leaves the engine to read the request itself. The
		// params map above stays empty and is only logged.
		Map rm = new BankeProductEngine().productEngine(request ,null);
		System.out.println(DateTools.getCurrentOSTime()+"BankeProductEngineController返回结果："+rm);
		return rm;
	}

}
