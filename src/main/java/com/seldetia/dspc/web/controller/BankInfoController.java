/*
 * Offers two POST endpoints for bank cards, each returning a String-to-Object map that Spring
 * serializes through @ResponseBody. bankCodeInfo returns the list from
 * BankInfoService.selectBankInfo under a fixed success code. bankCardBind reads a JSON body and
 * collects seven upper-case fields. It rejects the request when any field is blank; otherwise it
 * passes the trimmed values to BankInfoService.bankCardBind, whose returned map becomes the
 * response.
 */
package com.seldetia.dspc.web.controller;

import com.velvora.are.util.DataConvert;
import com.seldetia.dspc.service.BankInfoService;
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
 * 该类用于存放银行卡相关接口
 *
 */
@Controller
public class BankInfoController {

	
	/**
	 * 该接口用于查询银行卡信息
	 */
	@RequestMapping(value = "/bankCodeInfo", method = RequestMethod.POST)
	public @ResponseBody Map<String, Object>bankCodeInfo(HttpServletRequest request) {
		// The success code and message are set before the bank list is fetched, and the response
		// carries them next to BankCodeArray, which holds whatever selectBankInfo returns.
		Map<String, Object> jsonMap = new HashMap<String, Object>();
		jsonMap.put("RetCode", "SUC000");
		jsonMap.put("RetMsg", "成功");
		BankInfoService bankService = new BankInfoService();
		jsonMap.put("BankCodeArray", bankService.selectBankInfo());
		System.out.println("接口/bankCodeInfo返回给请求的报文为："+jsonMap.toString());
		return jsonMap;
	}
	/**
	 * 该接口用于银行卡绑定接口
	 */
	@RequestMapping(value = "/bankCardBind", method = RequestMethod.POST)
	public @ResponseBody Map<String, Object>bankCardBind(HttpServletRequest request) {
		Map<String, Object> jsonMap = new HashMap<String, Object>();
		
		String USERID=""; //融资主体客户号  
		String USERNAME="";//融资主体客户名称
		String USERCERTID="";//融资主体客户证件号码
		String USEROPENBANK="";//融资主体开户行名称
		String BRANCHBANK="";//融资主体开户行
		String ACCOUNTNO="";//融资主体开户账号
		String CHANNEL="";//	渠道
		
		JSONObject  jsonObject;	
		String jsonString;	
		Map<String, Object> result=null;
		
		try{ 
			// The whole request body is read as one JSON string; a body that is not a JSON object
			// makes the JSONObject constructor throw, which lands in the catch below and yields
			// F00001.
			jsonString=JsonUtils.readJSONString(request);
			jsonObject = new JSONObject(jsonString);
			
			// Keys are matched exactly and case-sensitively against the seven upper-case names;
			// other keys are ignored, and a name absent from the body leaves its field at the
			// empty string.
			Iterator iterator=jsonObject.keys(); 
			while(iterator.hasNext()){ 
				String key = iterator.next().toString();  
				if(jsonObject.get(key)==null) continue;
				
				else if("USERID".equals(key)){//融资主体客户号 
					USERID=DataConvert.toString(jsonObject.getString(key));
				}else if("USERNAME".equals(key)){//融资主体客户名称
					USERNAME=DataConvert.toString(jsonObject.getString(key));
				}else if("USERCERTID".equals(key)){
					USERCERTID=DataConvert.toString(jsonObject.getString(key));
				}else if("USEROPENBANK".equals(key)){
					USEROPENBANK=DataConvert.toString(jsonObject.getString(key));
				}else if("BRANCHBANK".equals(key)){
					BRANCHBANK=DataConvert.toString(jsonObject.getString(key));
				}else if("ACCOUNTNO".equals(key)){
					ACCOUNTNO=DataConvert.toString(jsonObject.getString(key));
				}else if("CHANNEL".equals(key)){
					CHANNEL=DataConvert.toString(jsonObject.getString(key));
				}
			}
			
			// Every field is checked after trimming, so a value made only of spaces counts as
			// missing; for example a body without CHANNEL gets F00005 and the service is not
			// called.
			if("".equals(USERID.trim())||"".equals(USERNAME.trim())||"".equals(USERCERTID.trim())
					||"".equals(USEROPENBANK.trim())||"".equals(BRANCHBANK.trim())||"".equals(ACCOUNTNO.trim())
					||"".equals(CHANNEL.trim())){
				jsonMap.put("RetCode", "F00005");
				jsonMap.put("RetMsg", "参数缺失或有误");
				}else{
					BankInfoService bankService = new BankInfoService();
					// On success the service's map replaces the local one, so the response codes
					// come from bankCardBind, which receives the trimmed values.
					jsonMap=bankService.bankCardBind(USERID.trim(),USERNAME.trim(),USERCERTID.trim(),
												USEROPENBANK.trim(),BRANCHBANK.trim(),ACCOUNTNO.trim(),CHANNEL.trim());
				}
			System.out.println("BankInfoController.bankCardBind():"+jsonMap.toString());
		} catch (Exception e) {
			e.printStackTrace();
			// If the service call already replaced jsonMap, these puts overwrite RetCode and
			// RetMsg in the map the service returned.
			jsonMap.put("RetCode","F00001");
	        jsonMap.put("RetMsg", "失败");
		}
		System.out.println("接口/bankCardBind返回给请求的报文为："+jsonMap.toString());
		return jsonMap;
	}
}
