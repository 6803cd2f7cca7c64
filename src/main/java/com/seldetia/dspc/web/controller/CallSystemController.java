/*
 * Looks up customer information by mobile phone for the calling system. It reads the JSON body,
 * takes the MOBILEPHONE value, and returns the map built by CallSystemService. An F00001 failure
 * map is returned instead when the number is empty or any step throws.
 */
package com.seldetia.dspc.web.controller;

import com.velvora.are.util.DataConvert;
import com.seldetia.dspc.service.CallSystemService;
import com.seldetia.dspc.util.JsonUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 呼叫系统接口，根据手机号码查询客户信息
 */

@Controller
public class CallSystemController {
	
	@RequestMapping(value="/callSystem", method= RequestMethod.POST)
	@ResponseBody 
	public Map<String,Object> areaCodeInfo(HttpServletRequest request) {
		Map<String,Object> resultMap = new HashMap<String, Object>();
		try{
			System.out.println("呼叫系统开始调用");
			JSONObject json = new JSONObject(JsonUtils.readJSONString(request));
			System.out.println("呼叫系统调用的参数为：" + json.toString());
			
			 String MOBILEPHONE = "";//手机号码
			 // Keys are scanned and matched by exact name, so a differently cased key such as
			 // "mobilephone" is ignored and the number stays empty.
			 Iterator<?> keys = json.keys();
			 while(keys.hasNext()){
				 String key = keys.next().toString();
				 if(null != json.get(key) && "MOBILEPHONE".equals(key)){
						 // Trimming means a value of only spaces is treated as empty by the check
						 // below.
						 MOBILEPHONE = DataConvert.toString(json.getString(key)).trim();
	             } 
			 }
			 
			if("".equals(MOBILEPHONE) ){
				System.out.println("数据为空");
				resultMap.put("RetCode", "F00001");
		        resultMap.put("RetMsg", "失败");
		        
			}else{
				CallSystemService callSystemservice = new CallSystemService();
				// The service's map replaces resultMap entirely, so its RetCode and fields are
				// returned unchanged.
				resultMap = callSystemservice.getCustomerInfo(MOBILEPHONE);
				
			}
		}catch(Exception e){
			// If the service threw, resultMap is still the empty map created above, so only the
			// failure codes are returned.
			resultMap.put("RetCode", "F00001");
			resultMap.put("RetMsg", "失败");
			e.printStackTrace();
			
		}
		System.out.println("接口/callSystem返回给请求的报文为：" + resultMap.toString());
		return resultMap;
	}
}
