/*
 * Serves two POST endpoints for the app front end. /customerTypeInfo ignores the request, fetches
 * the customer-type code list from CustomerService and wraps it with a success code.
 * /improveCustomerInfo reads a JSON body, copies the recognised keys into locals and applies
 * defaults. For one credit organisation it also checks the business amount, then passes a
 * parameter map to CustomerService.insertApplyLoanOrInsuranceMain and returns that service's map
 * unchanged. Two helpers read INFO_CHECK_LOG by serial number on their own transaction and
 * quote-escape the serial number before splicing it into the SQL.
 */
package com.seldetia.dspc.web.controller;

import com.velvora.account.util.StringTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.seldetia.dspc.service.CustomerService;
import com.seldetia.dspc.util.JsonUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 信息完善:已注册用户登陆后，立即完善基本信息
 */

@Controller
public class CustomerController {
	

	/** 客户类型信息查询，供APP前端调用。 */
	@RequestMapping(value = "/customerTypeInfo", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> customerTypeInfo(HttpServletRequest request) {
		// The success code and message are set before the service call and never changed; an
		// exception from the service is not caught here and leaves this method.
		Map<String, Object> retMap = new HashMap<String, Object>();
		retMap.put("RetCode", "SUC000");
		retMap.put("RetMsg", "成功");
		CustomerService loanOperation = new CustomerService();
		// The list is stored as returned under the key "CodeArray".
		List<Object> customerTypeInfo = loanOperation.selectCustomerTypeInfo();
		retMap.put("CodeArray", customerTypeInfo);
		System.out.println("接口/customerTypeInfo返回给请求端的报文 为:" + retMap.toString());
		return retMap;
	}
	
	/** 客户资质信息完善
	 * 用户登陆后上传客户资质信息（客户类型、职业、行业、学历、婚姻、渠道等），写入申请信息。 */
	@RequestMapping(value = "/improveCustomerInfo", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> improveCustomerInfo(HttpServletRequest request) {
		// This failure map is returned only by the business-amount check below; on every other
		// path the response is the service's own map.
		Map<String, Object> resultMap = new HashMap<String, Object>();
		resultMap.put("RetCode", "F00001");
		resultMap.put("RetMsg", "失败");
		// 申请编号
		String applySerialNO = "";
		String customerType = "";// 客户类型
		String positionCode = "";// 职务代码
		String occupationCode = "";// 职业代码
		String mobileNO = "";
		String userID = "";
		String userName = "";
		String CHANNEL = "";
		String ORGID = "";
		// Defaults to "0" when the key is absent, and the loop resets an empty value to "0", so
		// the service never gets an empty channel code.
		String CHANNELCODE = "0";
		String marriage = "";
		String PostTitle = "";
		// The org.json constructor throws a JSONException when the body is not a JSON object, and
		// nothing here catches it.
		JSONObject jsonObject = new JSONObject(
				JsonUtils.readJSONString(request));
		System.out.println("CustomerController:" + jsonObject.toString());
		JSONArray industryArray = null;// 行业数组
        String diploma = ""; 
	    String degree = ""; 
	    String schoolCode = ""; 
	    String GRADUATIONYEAR = "";
	    String BUSINESSSUM = "";
		// Every key in the body is visited, so key order does not matter; unknown keys are
		// ignored, and a missing key leaves its local at the default above.
		Iterator it = jsonObject.keys();
		while (it.hasNext()) {
			String jsonStr = it.next().toString();// 关键点在于取出Key值，再根据key值取value
			if (jsonObject.get(jsonStr) == null) {
				continue;
			}
			if ("ApplySerialNO".equals(jsonStr)) {
				applySerialNO = DataConvert.toString(jsonObject
						.getString(jsonStr));
			} else if ("MobileNO".equals(jsonStr)) {
				mobileNO = DataConvert.toString(jsonObject.getString(jsonStr));
			} else if ("CustomerType".equals(jsonStr)) {
				customerType = DataConvert.toString(jsonObject
						.getString(jsonStr));
			} else if ("UserName".equals(jsonStr)) {
				userName = DataConvert.toString(jsonObject.getString(jsonStr));
			} else if ("UserID".equals(jsonStr)) {
				userID = DataConvert.toString(jsonObject.getString(jsonStr));
			} else if ("OccupationCode".equals(jsonStr)) {
				occupationCode = DataConvert.toString(jsonObject
						.getString(jsonStr));
			} else if ("PositionCode".equals(jsonStr)) {
				positionCode = DataConvert.toString(jsonObject
						.getString(jsonStr));
			} else if ("IndustryArray".equals(jsonStr)) {
				// Kept as a JSONArray and passed through unchanged; it stays null when the key is
				// absent, and getJSONArray throws if the value is not an array.
				industryArray = jsonObject.getJSONArray(jsonStr);
			} else if ("CHANNEL".equals(jsonStr)) {
				CHANNEL = DataConvert.toString(jsonObject.getString(jsonStr));
			}  else if ("ORGID".equals(jsonStr)) {
				ORGID = DataConvert.toString(jsonObject.getString(jsonStr));
			}else if ("CHANNELCODE".equals(jsonStr)) {
				CHANNELCODE = DataConvert.toString(jsonObject
						.getString(jsonStr));
				if ("".equals(CHANNELCODE)) {
					CHANNELCODE = "0";
				}
			} else if ("DIPLOMA".equals(jsonStr)) {//学位编码  
				diploma = DataConvert.toString(jsonObject.getString(jsonStr));
			} else if ("DEGREE".equals(jsonStr)) {//学历代码 
				degree = DataConvert.toString(jsonObject.getString(jsonStr));
			} else if ("SCHOOLCODE".equals(jsonStr)) {//院校编号
				schoolCode = DataConvert.toString(jsonObject.getString(jsonStr));
			} else if ("GRADUATIONYEAR".equals(jsonStr)) {//毕业年限
				GRADUATIONYEAR = DataConvert.toString(jsonObject.getString(jsonStr));
			} else if ("MARRIAGE".equals(jsonStr)) {//婚
				marriage = DataConvert.toString(jsonObject.getString(jsonStr));
			} 
			else if ("PostTitle".equals(jsonStr)) {//职务编号
				PostTitle = DataConvert.toString(jsonObject.getString(jsonStr));
			}else if ("BUSINESSSUM".equals(jsonStr)) {//业务金额
				BUSINESSSUM = DataConvert.toString(jsonObject.getString(jsonStr));
			}
			
		
		}
		//PostTitle 没传
		if ("".equals(PostTitle)) {
			// For example, a request with no PostTitle key, or with "PostTitle":"", reaches the
			// service with PostTitle "1".
			PostTitle = "1";
		}
		
		//以下为针对特定授信机构的专门逻辑判断：业务金额必须填写且不超过600000。
		if("RL20150105000002".equals(getQueryOrg(applySerialNO))){
			// 业务金额
			Double BUSINESSSUM1 = 0.0;
			// This check runs only when the credit organisation looked up for the serial number
			// equals the fixed ID. getQueryOrg returns "" on error, so a failed lookup skips the
			// check. Double.parseDouble throws on non-numeric text, and that exception is not
			// caught.
			if (!"".equals(BUSINESSSUM)) {
				BUSINESSSUM1 = Double.parseDouble(BUSINESSSUM);
			}
			// For example, "600000" passes, "600000.01" fails and "" fails. The rejected request
			// gets the F00001 map built at the start.
			if ("".equals(BUSINESSSUM) || BUSINESSSUM1 > 600000) {
				resultMap.put("RetCode", "F00001");
				resultMap.put("RetMsg", "失败");
				return resultMap;
			}
		}
		
	    
	    
		// These keys are the names the service reads; a missing IndustryArray is stored as a null
		// value.
		Map<String, Object> para = new HashMap<String, Object>();
		para.put("industryArray", industryArray);
		para.put("applySerialNO", applySerialNO);// 申请编号
		para.put("customerType", customerType);// 客户类型
		para.put("userId", userID);// 客户号码
		para.put("mobileNO", mobileNO);// 手机号码
		para.put("userName", userName);// 员工名字
		para.put("occupationCode", occupationCode);// 职业代码
		para.put("positionCode", positionCode);// 职务代码
		para.put("channel", CHANNEL);//渠道
		para.put("orgID", ORGID);//机构号
		para.put("CHANNELCODE", CHANNELCODE);//渠道子代码
		para.put("diploma", diploma);//学位编码 
	    para.put("degree", degree); //学历代码
	    para.put("schoolCode", schoolCode); //院校编号
	    para.put("graduationYear", GRADUATIONYEAR); //毕业年限
	    para.put("marriage", marriage);//婚否
	    para.put("PostTitle", PostTitle);//职务编号
	    // This is a second database lookup on the same serial number. It yields "" when the lookup
	    // throws.
	    para.put("InterviewCenter", getInterviewCenter(applySerialNO));//面签信息
	    para.put("BUSINESSSUM", BUSINESSSUM);//业务金额
		// The service builds its own response map, so RetCode and RetMsg here come entirely from
		// the service.
		CustomerService loanOperation = new CustomerService();
		Map<String, Object> dataArray = loanOperation.insertApplyLoanOrInsuranceMain(para);
		System.out.println("接口/improveCustomerInfo返回给请求端的报文 为:"
				+ dataArray.toString());
		return dataArray;
	}
	
	
	
	 //查询业是否面签字段
	 public String getInterviewCenter(String sSerialno) {
	 	 // Starts as "" so that an exception while connecting or querying returns an empty string.
	 	 String INTERVIEWCENTER = "";//是否面签
	 	 try {
	 	 	 Transaction Sqlca = StringTools.getSqlca();
	 	 	 // The serial number is escaped before concatenation, so "A'1" is matched as the
	 	 	 // literal A'1.
	 	 	 INTERVIEWCENTER = Sqlca.getString("select INTERVIEWCENTER from INFO_CHECK_LOG where SERIALNO='"+escapeSql(sSerialno)+"'");
	 	 	 Sqlca.conn.close();
	 	 } catch (Exception e) {
	 	 	 e.printStackTrace();
	 	}
	  return INTERVIEWCENTER;
	}
	 
	//查询授信机构
	public String getQueryOrg(String serialNo) {
		 // Starts as "" so that any exception yields an empty organisation ID, which never equals
		 // the ID checked above.
		 String CreditOrgID = "";
		 try {
			 Transaction Sqlca = StringTools.getSqlca();
			 CreditOrgID = Sqlca.getString("select CREDITORGID from INFO_CHECK_LOG where SERIALNO='"+escapeSql(serialNo)+"'");
			 
			 Sqlca.conn.close();
		 }catch (Exception e) {
			 e.printStackTrace();
		}
		 return CreditOrgID;
	}
	 
	// 转义单引号，防止SQL注入
	private static String escapeSql(String value) {
		// Doubling each quote keeps the value inside the SQL string literal: a'b becomes a''b. A
		// null passes through, and concatenation then writes the text null.
		return value == null ? null : value.replace("'", "''");
	}
	 
}
