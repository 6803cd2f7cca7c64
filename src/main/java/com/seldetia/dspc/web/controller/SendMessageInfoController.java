/*
 * Handles POST /sendSMS. It reads a channel, mobile number, message text and message type from the
 * JSON body and rejects blank values or an overlong message. It then passes a map of these values,
 * plus the current time, to SendMessageInfoService.insertSendMessageInfo, whose returned map
 * becomes the response. On a failed check the response holds RetCode "F00001"; on an exception it
 * holds whatever map was built so far.
 */
package com.seldetia.dspc.web.controller;

import com.velvora.account.util.DateTools;
import com.velvora.are.util.DataConvert;
import com.seldetia.dspc.service.SendMessageInfoService;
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
public class SendMessageInfoController {
	
	@RequestMapping(value = "/sendSMS", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> sendSMS(HttpServletRequest req) {
		Map<String, Object> retMap = new HashMap<String, Object>();
		// Stays "SUC000" unless validation fails; the service is called only in that case.
		String zje = "SUC000";
		try {
			String channel ="";
			String mobileNO = "";
			String message = "";
			String messageType="";
			JSONObject jSONObject = new JSONObject(JsonUtils.readJSONString(req));
			for(Iterator iter = jSONObject.keys();iter.hasNext();){
				String key = iter.next().toString();
				// Key names mix cases ("MobileNO", "Message") and are matched exactly; values are
				// kept untrimmed.
				if(jSONObject.get(key) == null) continue;
				if("CHANNEL".equals(key)){
					channel = DataConvert.toString(jSONObject.getString(key));
				}else if("MobileNO".equals(key)){
					mobileNO = DataConvert.toString(jSONObject.getString(key));
				}else if("Message".equals(key)){
					message = DataConvert.toString(jSONObject.getString(key));
				}else if("MESSAGETYPE".equals(key)){
					messageType = DataConvert.toString(jSONObject.getString(key));
				}
			}
			
			// Each field must be non-blank after trimming, and the untrimmed message must be at
			// most 199 characters. For example, a 200-character text, or 198 characters plus two
			// trailing spaces, fails.
			if("".equals(channel.trim()) || "".equals(mobileNO.trim()) || "".equals(message.trim())
				|| message.length()>199 || "".equals(messageType.trim())) {
				zje = "F00001";
				retMap.put("RetCode", "F00001");
				retMap.put("RetMsg", "失败");
			}
			if(zje.equals("SUC000")){
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("CHANNEL", channel);
				map.put("MobileNO", mobileNO);
				// Only type "2" rewrites the text, replacing the digit form of the phrase with its
				// written-number form; all other types are sent unchanged.
				if("2".equals(messageType)){
					message = message.replace("10分钟内有效", "十分钟内有效");
				}
				map.put("Message", message);
				// The timestamp is taken when this request is handled, not supplied by the client.
				map.put("InputTime", DateTools.getCurrentTime());
				map.put("MESSAGETYPE", messageType);
				SendMessageInfoService service = new SendMessageInfoService(); 
				// The service's map replaces retMap, so the response codes come from the service.
				retMap = service.insertSendMessageInfo(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			
		}
		System.out.println("短信发送Respone:"+retMap.toString());
		return retMap;
	}

}
