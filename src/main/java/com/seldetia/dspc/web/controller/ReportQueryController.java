/*
 * Exposes POST report endpoints that return a JSON map built mostly by a new ReportQueryService.
 * Most handlers read the JSON body, copy a fixed set of upper-case keys into local strings, and
 * check that a user id is present. The service is called only while the status string zje is still
 * "SUC000". When validation fails, the map carries RetCode "F00005" and a message, and zje becomes
 * "F00001" so the service is skipped. Exceptions are printed and the handler returns whatever map
 * it holds at that point, which can be empty.
 */
package com.seldetia.dspc.web.controller;

import com.velvora.are.util.DataConvert;
import com.seldetia.dspc.service.ReportQueryService;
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
public class ReportQueryController {
	/*1.APP资保报表接口：/contractInfo
	  2.APP资保报表接口：/overDueInfo
	  3.APP资保报表接口：/commisonInfo*/
	
	@RequestMapping(value = "/contractInfo", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> contractInfoQuery(HttpServletRequest req) {
		// Starts empty, so an exception thrown before any put (for example while parsing the body)
		// yields an empty JSON object in the response.
		Map<String, Object> retmap = new HashMap<String, Object>();
		// Local gate: any failed check below changes it, and the service branch runs only while it
		// still equals "SUC000".
		String zje="SUC000";
		try{
			JSONObject jSONObject = new JSONObject(JsonUtils.readJSONString(req));
			String userId="";
			String beginDate="";
			String endDate="";
			String pageNum="";
			String pageSize="";
			// Keys are matched case-sensitively against exact names; any other key in the body is
			// ignored.
			for(Iterator iter = jSONObject.keys();iter.hasNext();){
				String key = iter.next().toString();
				if(jSONObject.get(key)==null){
					continue;
				}
				if("USERID".equals(key)){
					// Trimmed, so a USERID made only of spaces becomes "" and is rejected by the
					// check below.
					userId = DataConvert.toString(jSONObject.getString(key)).trim();
				}else if("BEGINDATE".equals(key)){
					beginDate = DataConvert.toString(jSONObject.getString(key)).trim();
				}else if("ENDDATE".equals(key)){
					endDate=DataConvert.toString(jSONObject.getString(key)).trim();	
				}else if("PAGENUM".equals(key)){
					pageNum=DataConvert.toString(jSONObject.getString(key)).trim();
				}else if("PAGESIZE".equals(key)){
					pageSize=DataConvert.toString(jSONObject.getString(key)).trim();
				}
			}
			// Only the user id is required here; dates and paging values stay "" when absent and
			// are passed to the service as empty strings.
			if("".equals(userId)){
				retmap.put("RetCode", "F00005");
				retmap.put("RetMsg", "参数缺失或有误");
				zje="F00001";
			}
			if(zje.equals("SUC000")){
				ReportQueryService qs = new ReportQueryService();
				// The service's map replaces retmap entirely, so RetCode and RetMsg in a
				// successful response come from the service.
				retmap=qs.contractInfoQuery(userId,beginDate,endDate,pageNum,pageSize);
			}
			System.out.println("RecommendQueryController.contractInfoQuery() ："+retmap.toString());
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
		}
		return retmap;
	}
	
	/**
	 * Same parsing and user-id check as contractInfoQuery, but the values go to the service's
	 * commisonInfoQuery.
	 */
	@RequestMapping(value = "/commisonInfo", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> commisonInfoQuery(HttpServletRequest req) {
		Map<String, Object> retmap = new HashMap<String, Object>();
		String zje="SUC000";
		try{
			JSONObject jSONObject = new JSONObject(JsonUtils.readJSONString(req));
			String userId="";
			String beginDate="";
			String endDate="";
			String pageNum="";
			String pageSize="";
			for(Iterator iter = jSONObject.keys();iter.hasNext();){
				String key = iter.next().toString();
				if(jSONObject.get(key)==null){
					continue;
				}
				if("USERID".equals(key)){
					userId = DataConvert.toString(jSONObject.getString(key)).trim();
				}else if("BEGINDATE".equals(key)){
					beginDate = DataConvert.toString(jSONObject.getString(key)).trim();
				}else if("ENDDATE".equals(key)){
					endDate=DataConvert.toString(jSONObject.getString(key)).trim();	
				}else if("PAGENUM".equals(key)){
					pageNum=DataConvert.toString(jSONObject.getString(key)).trim();
				}else if("PAGESIZE".equals(key)){
					pageSize=DataConvert.toString(jSONObject.getString(key)).trim();
				}
			}
			if("".equals(userId)){
				retmap.put("RetCode", "F00005");
				retmap.put("RetMsg", "参数缺失或有误");
				zje="F00001";
			}
			if(zje.equals("SUC000")){
				ReportQueryService qs = new ReportQueryService();
				retmap=qs.commisonInfoQuery(userId,beginDate,endDate,pageNum,pageSize);
			}
			System.out.println("RecommendQueryController.commisonInfo() ："+retmap.toString());
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
		}
		return retmap;
	}
	
	/**
	 * Same flow as commisonInfoQuery, plus an optional CUSTOMERNAME value that reaches the service
	 * as "" when the key is absent.
	 */
	@RequestMapping(value = "/commisonInfoQuery", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> commisonInfoQueryNew(HttpServletRequest req) {
		Map<String, Object> retmap = new HashMap<String, Object>();
		String zje="SUC000";
		try{
			JSONObject jSONObject = new JSONObject(JsonUtils.readJSONString(req));
			String userId="";
			String beginDate="";
			String endDate="";
			String pageNum="";
			String pageSize="";
			String customerName = "";
			for(Iterator iter = jSONObject.keys();iter.hasNext();){
				String key = iter.next().toString();
				if(jSONObject.get(key)==null){
					continue;
				}
				if("USERID".equals(key)){
					userId = DataConvert.toString(jSONObject.getString(key)).trim();
				}else if("BEGINDATE".equals(key)){
					beginDate = DataConvert.toString(jSONObject.getString(key)).trim();
				}else if("ENDDATE".equals(key)){
					endDate=DataConvert.toString(jSONObject.getString(key)).trim();	
				}else if("PAGENUM".equals(key)){
					pageNum=DataConvert.toString(jSONObject.getString(key)).trim();
				}else if("PAGESIZE".equals(key)){
					pageSize=DataConvert.toString(jSONObject.getString(key)).trim();
				}else if("CUSTOMERNAME".equals(key)){
					customerName=DataConvert.toString(jSONObject.getString(key)).trim();
				}
			}
			if("".equals(userId)){
				retmap.put("RetCode", "F00005");
				retmap.put("RetMsg", "参数缺失或有误");
				zje="F00001";
			}
			if(zje.equals("SUC000")){
				ReportQueryService qs = new ReportQueryService();
				retmap=qs.commisonInfoQueryNew(userId,beginDate,endDate,pageNum,pageSize,customerName);
			}
			System.out.println("RecommendQueryController.commisonInfoQuery :"+retmap.toString());
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			
		}
		return retmap;
	}
	
	/**
	 * Same parsing and check as contractInfoQuery, with the result taken from the service's
	 * overDueInfoQuery.
	 */
	@RequestMapping(value = "/overDueInfo", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> overDueInfoQuery(HttpServletRequest req) {
		Map<String, Object> retmap = new HashMap<String, Object>();
		String zje="SUC000";
		try{
			JSONObject jSONObject = new JSONObject(JsonUtils.readJSONString(req));
			String userId="";
			String beginDate="";
			String endDate="";
			String pageNum="";
			String pageSize="";
			for(Iterator iter = jSONObject.keys();iter.hasNext();){
				String key = iter.next().toString();
				if(jSONObject.get(key)==null){
					continue;
				}
				if("USERID".equals(key)){
					userId = DataConvert.toString(jSONObject.getString(key)).trim();
				}else if("BEGINDATE".equals(key)){
					beginDate = DataConvert.toString(jSONObject.getString(key)).trim();
				}else if("ENDDATE".equals(key)){
					endDate=DataConvert.toString(jSONObject.getString(key)).trim();	
				}else if("PAGENUM".equals(key)){
					pageNum=DataConvert.toString(jSONObject.getString(key)).trim();
				}else if("PAGESIZE".equals(key)){
					pageSize=DataConvert.toString(jSONObject.getString(key)).trim();
				}
			}
			if("".equals(userId)){
				retmap.put("RetCode", "F00005");
				retmap.put("RetMsg", "参数缺失或有误");
				zje="F00001";
			}
			if(zje.equals("SUC000")){
				ReportQueryService qs = new ReportQueryService();
				retmap=qs.overDueInfoQuery(userId,beginDate,endDate,pageNum,pageSize);
			}
			System.out.println("RecommendQueryController.overDueInfoQuery() ："+retmap.toString());
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
		}
		return retmap;
	}
	
	/**
	 * Reads no paging keys, and wraps a single service value instead of returning the service's
	 * map.
	 */
	@RequestMapping(value = "/putOutAmountQuery", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> putOutAmountQuery(HttpServletRequest req) {
		Map<String, Object> retmap = new HashMap<String, Object>();
		String zje="SUC000";
		try{
			JSONObject jSONObject = new JSONObject(JsonUtils.readJSONString(req));
			String userId="";
			String beginDate="";
			String endDate="";
			for(Iterator iter = jSONObject.keys();iter.hasNext();){
				String key = iter.next().toString();
				if(jSONObject.get(key)==null){
					continue;
				}
				if("USERID".equals(key)){
					userId = DataConvert.toString(jSONObject.getString(key)).trim();
				}else if("BEGINDATE".equals(key)){
					beginDate = DataConvert.toString(jSONObject.getString(key)).trim();
				}else if("ENDDATE".equals(key)){
					endDate=DataConvert.toString(jSONObject.getString(key)).trim();	
				}
			}
			if("".equals(userId)){
				retmap.put("RetCode", "F00005");
				retmap.put("RetMsg", "参数缺失或有误");
				zje="F00001";
			}
			if(zje.equals("SUC000")){
				ReportQueryService qs = new ReportQueryService();
				// Whatever putOutAmountQuery returns is stored under PUTOUTAMT next to the success
				// code and message added by this method.
				retmap.put("PUTOUTAMT", qs.putOutAmountQuery(userId, beginDate, endDate));
				retmap.put("RetCode", "SUC000");
				retmap.put("RetMsg", "成功");
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
		}
		// Logged after the try block, so the map is printed on the failure path as well.
		System.out.println(retmap.toString());
		return retmap;
	}
	
	
	/**
	 * Reads nothing from the request; zje is never changed here, so the service branch always
	 * runs.
	 */
	@RequestMapping(value = "/creditOrgQuery", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> imageTypeQuery(HttpServletRequest req) {
		Map<String, Object> retmap = new HashMap<String, Object>();
		String zje="SUC000";
		try {
			if (zje.equals("SUC000")) {
					ReportQueryService qs = new ReportQueryService();
					retmap.put("RetCode", "SUC000");
					retmap.put("RetMsg", "成功");
					retmap = qs.imageTypeQuery();
			}
			System.out.println("ReportQueryController.informationCheck():"+retmap.toString());
		} catch (Exception e) {
			// The failure code and message are written into whichever map retmap refers to when
			// the exception is thrown.
			retmap.put("RetCode", "F00001");
			retmap.put("RetMsg", "失败");
			e.printStackTrace();
		}finally{
			
		}
		return retmap;
	}
	/**
	 * Stricter than the other handlers: the user id and both dates are required, and a page size
	 * of "0" is rejected.
	 */
	@RequestMapping(value = "/recommendResult", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> recommendResult(HttpServletRequest req) {
		Map<String, Object> retmap = new HashMap<String, Object>();
		String zje="SUC000";
		try {
			JSONObject jSONObject = new JSONObject(
					JsonUtils.readJSONString(req));
			// Logs the whole request body before any validation.
			System.out.println("渠道报表请求报文："+jSONObject.toString());
			String userId="";
			String beginDate="";
			String endDate="";
			String salesmanId="";
			String cusName="";
			String pageSize="";
			String pageNum="";
			for(Iterator iter = jSONObject.keys();iter.hasNext();){
				String key = iter.next().toString();
				if(jSONObject.get(key)==null){
					continue;
				}
				if("USERID".equals(key)){
					userId = DataConvert.toString(jSONObject.getString(key)).trim();
				}else if("BEGINDATE".equals(key)){
					beginDate = DataConvert.toString(jSONObject.getString(key)).trim();
				}else if("ENDDATE".equals(key)){
					endDate=DataConvert.toString(jSONObject.getString(key)).trim();	
				} else if("SALEMANID".equals(key)){
					salesmanId=DataConvert.toString(jSONObject.getString(key)).trim();
				}else if("CUSNAME".equals(key)){
					cusName=DataConvert.toString(jSONObject.getString(key)).trim();
				}else if("PAGENUM".equals(key)){
					pageNum =DataConvert.toString(jSONObject.getString(key)).trim();
				}else if("PAGESIZE".equals(key)){
					pageSize=DataConvert.toString(jSONObject.getString(key)).trim();
				}
			}
			// A missing PAGESIZE stays "" and passes; only the literal "0" fails. For example,
			// {"USERID":"u1","BEGINDATE":"a","ENDDATE":"b"} reaches the service with pageSize "".
			if("".equals(userId)||"".equals(beginDate)||"".equals(endDate)||"0".equals(pageSize)){
				retmap.put("RetCode", "F00005");
				retmap.put("RetMsg", "参数缺失或有误");
				zje="F00001";
			}
			if (zje.equals("SUC000")) {
					ReportQueryService qs = new ReportQueryService();
					// Here pageSize is passed before pageNum, the reverse of the other handlers'
					// service calls.
					retmap = qs.recommendResult(userId, beginDate, endDate, salesmanId, cusName, pageSize, pageNum);
			}
			System.out.println("ReportQueryController.recommendResult():"+retmap.toString());
		} catch (Exception e) {
			// Unlike the earlier report handlers, an exception here produces RetCode "F00001"
			// instead of leaving the map unchanged.
			retmap.put("RetCode", "F00001");
			retmap.put("RetMsg", "失败");
			e.printStackTrace();
		}finally{
			
		}
		return retmap;
	}
}
