/*
 * Handles a WeChat request to revoke a credit application: it reads APPLYSERIALNO from the JSON
 * body, asks CreditRevokeService to revoke it and maps the service's CODE to the response.
 */
package com.seldetia.dspc.web.controller;

import com.seldetia.dspc.service.CreditRevokeService;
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
 * 微信平台发起申请撤销
 */
@Controller
public class creditRevokeController {
	/**
	 * 微信平台发起申请撤销
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/creditRevoke", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> creditRevoke(HttpServletRequest request){
		Map<String, Object> resultMap = new HashMap<String, Object>();
		try {
			JSONObject jsonObject = new JSONObject(JsonUtils.readJSONString(request));
			System.out.println("creditRevokeController start:"+jsonObject.toString());
			// 申请流水号
			String applySerialNo = jsonObject.getString("APPLYSERIALNO");
			Map<String, String> result = new CreditRevokeService().creditRevoke(applySerialNo);
			// Only CODE 00 counts as success; any other code, including a missing one, returns
			// F00002 with the service's MSG.
			if("00".equals(result.get("CODE"))){
				resultMap.put("RetCode", "SUC001");
				resultMap.put("RetMsg", "成功");
			}else{
				resultMap.put("RetCode", "F00002");
				resultMap.put("RetMsg", result.get("MSG"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			resultMap.put("RetCode", "F00001");
			resultMap.put("RetMsg", "撤销失败");
		}
		System.out.println("接口/creditRevoke返回给请求端的报文 为:"+resultMap.toString());
		return resultMap;
	}
}
