/*
 * Reads a JSON body, collects APPLYSERIALNO, TYPE, DETAIL and SENDTIME, and rejects the request
 * with F00005 if any of them is blank. Otherwise the trimmed values and the whole JSON object go
 * to LoanStatusChangeService, and its map becomes the response. Any exception is only printed, so
 * the map is returned as it stood at that point, which may be empty.
 */
package com.seldetia.dspc.web.controller;

import com.velvora.are.util.DataConvert;
import com.seldetia.dspc.service.LoanStatusChangeService;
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

@Controller
public class LoanStatusChangeController {

	/**
	 * 同步贷款状态
	 */
	@RequestMapping(value = "/loanStatusChange", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> loanStatusChange(HttpServletRequest request){
		Map<String, Object> map = new HashMap<String,Object>();
		// RetCode acts as a local pass/fail flag that decides whether the service is called.
		String RetCode = "SUC000";
		String applySerialNo="";
		String type = "";
		String detail= "";
		String sendtime="";
		
		JSONObject jsonObject=  (JSONObject) null;
		
		try{
			jsonObject = new JSONObject(JsonUtils.readJSONString(request));
			Iterator<?> itJsonObject=jsonObject.keys();
			// Keys other than the four listed are skipped here but still reach the service inside
			// jsonObject.
			while (itJsonObject.hasNext()) {
				String sKey = itJsonObject.next().toString();
				if (jsonObject.get(sKey) == null)continue;
				if ("APPLYSERIALNO".equals(sKey)) {
					applySerialNo = DataConvert.toString(jsonObject.getString(sKey));
				} else if ("TYPE".equals(sKey)) {
					type = DataConvert.toString(jsonObject.getString(sKey));
				} else if ("DETAIL".equals(sKey)) {
					detail = DataConvert.toString(jsonObject.getString(sKey));
				} else if ("SENDTIME".equals(sKey)) {
					sendtime = DataConvert.toString(jsonObject.getString(sKey));
				} 
			}
			
			// Values made only of whitespace count as missing, because each one is trimmed before
			// the check.
			if("".equals(applySerialNo.trim()) || "".equals(type.trim()) 
					|| "".equals(detail.trim()) || "".equals(sendtime.trim())){
				RetCode="F00005";
				map.put("RetCode", "F00005");
				map.put("RetMsg", "参数缺失或有误");
			}
		 if(RetCode.equals("SUC000")){
			 LoanStatusChangeService lscs = new LoanStatusChangeService();
			 // The full JSON object is passed along, so the service can read fields beyond these
			 // four.
			 map = lscs.insertLoanStatusChange(applySerialNo.trim(), type.trim(), detail.trim(), sendtime.trim(), jsonObject);
		 }
			System.out.println("LoanStatusChangeController.loanStatusChange():"+map.toString());
		}catch(Exception e){
			e.printStackTrace();
		}
		return map;
	}
	
}
