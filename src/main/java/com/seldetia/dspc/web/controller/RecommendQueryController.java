/*
 * Two POST endpoints for recommendation lookups. recommendQuery filters a list by user, contact,
 * status and date fields with paging, and recommendDetailQuery fetches one application by serial
 * number. Both read the JSON body key by key into local strings and put F00005 into the response
 * map when required fields are blank. They then hand the map to RecommendQueryService, whose
 * returned map becomes the response. Any exception is printed, and the map is returned as it stood
 * at that point.
 */
package com.seldetia.dspc.web.controller;

import com.velvora.are.util.DataConvert;
import com.seldetia.dspc.service.RecommendQueryService;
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
 * @ClassName: RecommendQueryController
 * 
 */
@Controller
public class RecommendQueryController {
    
	/**
     * 
     * 推荐查询
     */
    @ResponseBody
    @RequestMapping(value = "/recommendQuery", method = RequestMethod.POST)
    public Map<String, Object> recommendQuery(HttpServletRequest request) {
    	//参数定义
    	Map<String, Object> mapResult = new HashMap<String, Object>();
    	String sRetCode = "SUC000";
		
    	try {
    		//获取参数
    		JSONObject joIn = new JSONObject(JsonUtils.readJSONString(request));
    		String sUserId = "";
    		String sMobileNO = "";
    		String sLoanStatus = "";
    		String sBeginDate = "";
    		String sEndDate = "";
    		String sCertID = "";
    		String sLastNum = "";
    		String sPageSize = "";
    		String sCustomerName = "";
    		//获取参数
    		Iterator<String> it = joIn.keys();//得到所有jsonobject中的key的集合。可使用迭代器取出集合后，进行循环。
    
    		while (it.hasNext()) {
    			String key = it.next().toString();
    			Object datas = joIn.get(key);
    			if (datas==null) {
    				continue;
    			}
    			// Keys are matched exactly. The filter keys use mixed case, while LASTNUM,
    			// PAGESIZE and CUSTOMERNAME are upper case.
    			if ("UserId".equals(key)) {
    				sUserId = DataConvert.toString(joIn.getString(key));
    			}else if ("MobileNO".equals(key)) {
    				sMobileNO = DataConvert.toString(joIn.getString(key));
    			}else if ("LoanStatus".equals(key)) {
    				sLoanStatus = DataConvert.toString(joIn.getString(key));
    			}else if ("BeginDate".equals(key)) {
    				sBeginDate = DataConvert.toString(joIn.getString(key));
    			}else if ("EndDate".equals(key)) {
    				sEndDate = DataConvert.toString(joIn.getString(key));
    			}else if ("CertID".equals(key)) {
    				sCertID = DataConvert.toString(joIn.getString(key));
    			}else if ("LASTNUM".equals(key)) {
    				sLastNum = DataConvert.toString(joIn.getString(key));
    			}else if ("PAGESIZE".equals(key)) {
    				sPageSize = DataConvert.toString(joIn.getString(key));
    			}else if ("CUSTOMERNAME".equals(key)) {
    				sCustomerName = DataConvert.toString(joIn.getString(key));
    			}
    		}
    
    		// UserId is required, and at least one of MobileNO, LoanStatus, BeginDate, EndDate or
    		// CertID must be non-blank. For example, {"UserId":"u1","CertID":"  "} has no usable
    		// filter and gets F00005.
    		if(("".equals(sMobileNO.trim()) && "".equals(sLoanStatus.trim())&& "".equals(sBeginDate.trim())&& "".equals(sEndDate.trim())&& "".equals(sCertID.trim()))
    		||"".equals(sUserId.trim())){
    			mapResult.put("RetCode", "F00005");
    			mapResult.put("RetMsg", "参数缺失或有误");
    		}
    
    		if(sRetCode.equals("SUC000")){
    			RecommendQueryService recomendQueryService	= new RecommendQueryService();
    			// BeginDate and EndDate reach the service untrimmed, while the other strings are
    			// trimmed. mapResult is passed in, and the service's return value replaces it.
    			mapResult = recomendQueryService.recommendQuery(sCertID.trim(),sLoanStatus.trim(),sBeginDate,sEndDate,sMobileNO.trim(),sUserId.trim(),sLastNum.trim(),sPageSize.trim(),mapResult,sCustomerName.trim());
    		}
			
    		System.out.println("RecommendQueryController.recommendQuery() ："+mapResult.toString());
    	} catch (Exception e) {
			// After an exception the method returns mapResult as built so far, which may hold no
			// RetCode at all.
			e.printStackTrace();
		}
		return mapResult;
    	
    }
    
    
	/**
     * 
     * 推荐详情
     */
    @ResponseBody
    @RequestMapping(value = "/recommendDetailQuery", method = RequestMethod.POST)
    public Map<String, Object> recommendDetailQuery(HttpServletRequest request) {
    	//参数定义
    	Map<String, Object> mapResult = new HashMap<String, Object>();
    	String sRetCode = "SUC000";
		
    	try {
    		//获取参数
    		JSONObject joIn = new JSONObject(JsonUtils.readJSONString(request));
    		String sApplySerialNo = "";
    		//获取参数
    		Iterator<String> it = joIn.keys();//得到所有jsonobject中的key的集合。可使用迭代器取出集合后，进行循环。
    
    		while (it.hasNext()) {
    			String key = it.next().toString();
    			Object datas = joIn.get(key);
    			if (datas==null) {
    				continue;
    			}
    			// Only the upper-case key APPLYSERIALNO is read, and any other key is ignored.
    			if ("APPLYSERIALNO".equals(key)) {
    				sApplySerialNo = DataConvert.toString(joIn.getString(key));
    			}
    		}
    		
    		if("".equals(sApplySerialNo.trim())){
    			mapResult.put("RetCode", "F00005");
    			mapResult.put("RetMsg", "参数缺失或有误");
    		}
    
    		if(sRetCode.equals("SUC000")){
    			RecommendQueryService recomendQueryService	= new RecommendQueryService();
    			// sApplySerialNo is checked in trimmed form but passed to the service untrimmed.
    			mapResult = recomendQueryService.recommendDetailQuery(mapResult,sApplySerialNo);
    		}

    		// Logs the response map before it is returned.
    		System.out.println("RecommendQueryController.recommendDetailQuery() ："+mapResult.toString());
    	} catch (Exception e) {
			e.printStackTrace();
		}
		return mapResult;
    	
    }
}
