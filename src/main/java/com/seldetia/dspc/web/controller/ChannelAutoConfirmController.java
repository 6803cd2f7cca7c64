/*
 * Triggers automatic confirmation of a channel application by its application number. The
 * ApplySerialNO value is taken from the JSON body and passed to ChannelAutoConfirmService. A
 * result of "1" is reported as SUC000 and anything else as F00001.
 */
package com.seldetia.dspc.web.controller;

import com.velvora.are.util.DataConvert;
import com.seldetia.dspc.service.ChannelAutoConfirmService;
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
 * 渠道自动确认接口
 * 
 * */
@Controller
public class ChannelAutoConfirmController {
	
	/*
	 * 根据申请号自动确认
	 * 服务返回1--成功
	 * 其他--失败
	 * */
	@RequestMapping(value="/channelAutoConfirm", method= RequestMethod.POST)
	@ResponseBody
	public Map<String,Object> channelAutoConfirm(HttpServletRequest request) {
		Map<String,Object> resultMap = new HashMap<String, Object>();
		// The empty RetCode and RetMsg are what the caller receives when ApplySerialNO is absent
		// or empty, since no branch below overwrites them.
		resultMap.put("RetCode", "");
		resultMap.put("RetMsg", "");
	
		
		String strApplyNo = "";//申请号
		
		// Parsing is outside any try block, so an unreadable body propagates as an exception
		// instead of a failure map.
		JSONObject json = new JSONObject(JsonUtils.readJSONString(request));
		System.out.println("ChannelAutoConfirmController:"+json.toString());
		 Iterator<?> keys = json.keys();
		 while(keys.hasNext()){
			 String key = keys.next().toString();
			 // Matching is by exact key name "ApplySerialNO"; unlike the phone lookup, the value
			 // is not trimmed.
			 if(null != json.get(key) && "ApplySerialNO".equals(key)){
				 strApplyNo = DataConvert.toString(json.getString(key));
             }
	     }
		
		if(!"".equals(strApplyNo)) {
			ChannelAutoConfirmService cacs = new ChannelAutoConfirmService();
			String stResult = cacs.autoConfirm(strApplyNo);
			// Only the exact string "1" is success; for example "0" or null yields F00001.
			if("1".equals(stResult)) {
				resultMap.put("RetCode", "SUC000");
		        resultMap.put("RetMsg", "成功");
			}else {
				resultMap.put("RetCode", "F00001");
		        resultMap.put("RetMsg", "失败");
			}
		}
		
        
        System.out.println("接口/channelAutoConfirm返回给请求的报文为：" + resultMap.toString());
		return resultMap;
		
	}
}
