/*
 * Accepts a JSON body of identity details, copies the recognised keys into local strings, derives
 * a sex code from the identity number, then checks the required fields and the id length. It
 * either returns an F00005 error map or passes an InfoCheckLog built from the trimmed values to
 * UserInfoService and returns that service's map. A second endpoint returns UserInfoService's
 * query result unchanged. Any exception is printed and the map built so far is returned, which is
 * empty if parsing failed.
 */
package com.seldetia.dspc.web.controller;

import com.velvora.are.util.DataConvert;
import com.seldetia.dspc.entity.InfoCheckLog;
import com.seldetia.dspc.service.UserInfoService;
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
 * 真人验证信息采集信息写表
 */
@Controller
public class UserInfoController {
	@RequestMapping(value = "/informationCheck", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> informationCheck(HttpServletRequest request){
		Map<String, Object> resultMap = new HashMap<String, Object>();
		// Stays SUC000 unless validation fails, and only this value decides whether the record is
		// saved.
		String retCode = "SUC000";
		String CustomerName ="";
		String CertID ="";
		String UserID ="";
		String Sex ="";
		String Birthday ="";
		String Address ="";
		String Authority ="";
		String CHANNEL ="";
		// Defaults to 0 when the key is absent; a blank value is also replaced with 0 below.
		String CHANNELCODE ="0";
		String CREDITORGID ="";
		String EXPIRINGDATE ="";
		String SIGNADDRESS ="";
		JSONObject jsonObj = null;
		try {
			JSONObject jsonObject = new JSONObject(JsonUtils.readJSONString(request));
			System.out.println("informationCheck:"+jsonObject.toString());
			// Keys may come in any order: sex is derived as soon as CertID is seen, and no other
			// key depends on it. Unrecognised keys are ignored.
			Iterator it = jsonObject.keys();  
			while(it.hasNext())  
			{  
			    String key = it.next().toString();
			    if(jsonObject.get(key)==null){
			    	continue;
			    }
			    if("CustomerName".equals(key)){
			    	CustomerName = DataConvert.toString(jsonObject.getString("CustomerName"));
			    }else if("CertID".equals(key)){
			    	CertID = DataConvert.toString(jsonObject.getString("CertID")).toUpperCase().trim();
			    	// 证件号性别位（18位为倒数第二位，15位为最后一位）为奇数时为男（1），偶数时为女（2）
			    	int sexPos = CertID.length()==15 ? CertID.length()-1 : CertID.length()-2;
			    	// For an 18-character id the index is 16, so a '2' there gives 2 % 2 == 0 and
			    	// Sex 2; for a 15-character id the last index, 14, is read. A non-digit at
			    	// that position makes parseInt throw, which ends in the outer catch with an
			    	// empty result.
			    	if(Integer.parseInt(CertID.substring(sexPos,sexPos+1))%2==0){
			    		Sex = "2";
			    	}else{
			    		Sex = "1";
			    	}
			    }else if("UserID".equals(key)){
			    	UserID = DataConvert.toString(jsonObject.getString("UserID"));
			    }else if("BirthDay".equals(key)){
			    	Birthday = DataConvert.toString(jsonObject.getString("BirthDay"));
			    }else if("Address".equals(key)){
			    	Address = DataConvert.toString(jsonObject.getString("Address"));
			    }else if("Authority".equals(key)){
			    	Authority = DataConvert.toString(jsonObject.getString("Authority"));
			    }else if("CHANNEL".equals(key)){
			    	CHANNEL = DataConvert.toString(jsonObject.getString(key));
			    }else if("CHANNELCODE".equals(key)){
			    	try {
			    		CHANNELCODE = DataConvert.toString(jsonObject.getString(key)); 
				    	// A present but empty CHANNELCODE falls back to 0, matching the default;
				    	// an error while reading it is printed and leaves the previous value.
				    	if ("".equals(CHANNELCODE)) {
				    		CHANNELCODE = "0";
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
			    }else if("CREDITORGID".equals(key)){
			    	CREDITORGID = DataConvert.toString(jsonObject.getString(key));
			    }else if("EXPIRINGDATE".equals(key)){
			    	EXPIRINGDATE = DataConvert.toString(jsonObject.getString(key));
			    }else if("SIGNADDRESS".equals(key)){
			    	System.out.println("DISP大数伙伴面签中心======："+DataConvert.toString(jsonObject.getString(key)));
			    	SIGNADDRESS = DataConvert.toString(jsonObject.getString(key));
			    }
			} 
			//检验数据的合理性
			if("".equals(CustomerName.trim()) ||"".equals(CertID.trim())||"".equals(UserID.trim())||(CertID.trim().length()!=15 && CertID.trim().length()!=18) || "".equals(CREDITORGID.trim()) ){
				//参数校验为空
				retCode = "F00005";
				// Reached when the name, id, user id or creditor org id is blank, or when the id
				// is not 15 or 18 characters long. Sex may already have been derived from an id of
				// another length, but nothing is saved.
				resultMap.put("RetCode", "F00005");
				resultMap.put("RetMsg", "请升级评估神APP");
			}
			//操作信息通道保存信息
			if(retCode.equals("SUC000")){
				// The service's map replaces resultMap, so its keys become the response body; the
				// first constructor argument is passed as an empty string and the request goes
				// along with the record.
				resultMap = new UserInfoService().InsertInfoCheckLog(new InfoCheckLog("", UserID.trim(), CustomerName.trim(), CertID.trim(), Sex.trim(), Birthday.trim(), Address.trim(), Authority.trim(), CHANNEL.trim(), CHANNELCODE.trim(), CREDITORGID.trim(), EXPIRINGDATE, SIGNADDRESS.trim()),request);
			}
			System.out.println("UserInfoController.informationCheck():"+resultMap.toString());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultMap;
	}

	/**
	 * 用户信息查询
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/userQuery", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> userQuery(HttpServletRequest request){
		Map<String, Object> resultMap = new HashMap<String, Object>(); 	
		try {
			// The request body is not read; the result is whatever userInfoQuery returns, or the
			// empty map if it throws.
			resultMap = new UserInfoService().userInfoQuery();
			System.out.println("UserInfoController.informationCheck():"+resultMap.toString());	
		}catch(Exception e) {
			e.printStackTrace();
		}
		return resultMap;
	}
	
	
	/**
	 * Prints the parity of the second-to-last character of a sample 18-character id, the same
	 * position informationCheck reads; 0 means the sex code would be 2.
	 */
	public static void main(String[] args) {
		String CertID ="110101199001011024";
		System.out.println(Integer.parseInt(CertID.substring(CertID.length()-2,CertID.length()-1))%2);
	}
}
