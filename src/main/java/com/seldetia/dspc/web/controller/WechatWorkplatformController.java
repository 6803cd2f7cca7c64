/*
 * Serves the WeChat platform endpoints of the credit system. Each handler reads the POST body as
 * JSON, pulls one or a few fields with JSONVAL.getString, and passes them to
 * WechatWorkplatformService or CustomerInfoService, returning that service's map as the response
 * body. queryPatch, productQueryContent, inquiryAccountManager and productCalculate first reject
 * empty inputs with RetCode F00001; the address and customer lookups pass their fields on without
 * checks. productCalculate alone reads the body through this class's readJSONString, which
 * URL-decodes it, while the other handlers use JsonUtils.readJSONString. Each handler prints its
 * input and its result to standard output.
 */
package com.seldetia.dspc.web.controller;

import com.velvora.account.util.DateTools;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONVAL;
import com.seldetia.dspc.service.CustomerInfoService;
import com.seldetia.dspc.service.WechatWorkplatformService;
import com.seldetia.dspc.util.JsonUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 微信服务平台项目接口（信贷系统）
 */
@Controller
public class WechatWorkplatformController {
	/**
	 * 查看补件内容
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/queryPatch", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> queryPatch(HttpServletRequest request) {
		String content = "";
		JSONObject jsonObject = null;
		String applyserialNo = "";
		// The constructor throws for a body that is not valid JSON, and nothing in this handler
		// catches it.
		jsonObject = new JSONObject(JsonUtils.readJSONString(request));
		// 申请编号
		applyserialNo = JSONVAL.getString("applyserialNo", jsonObject);
		System.out.println(">>>>>>>>>>>>>>>>>微信平台查看补件内容参数校验 ： ApplySerialNo = "+applyserialNo);
		Map<String, Object> resultMap = new HashMap<String, Object>();
		// "".equals(null) is false, so a null number passes the first test and is caught by the
		// null check; only a non-empty number reaches the service.
		if(!"".equals(applyserialNo) && applyserialNo!=null){
			resultMap = new WechatWorkplatformService().selectPatchInfo(applyserialNo);
		}else{
			System.out.println(">>>>>>>>>>>>>>>>>微信平台查看补件内容参数校验为空！！！！");
			resultMap.put("RetCode", "F00001");
			resultMap.put("RetMsg", "失败");
		}
		System.out.println("接口/queryPatch返回给请求端的报文:"+resultMap.toString());
		return resultMap;
	}
	
	/**
	 * 查看产品内容
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/productQueryContent", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> productQueryContent(HttpServletRequest request) {
		JSONObject jsonObject = null;
		String certId = "";
		jsonObject = new JSONObject(JsonUtils.readJSONString(request));
		// 证件号码
		certId = JSONVAL.getString("certId", jsonObject);
		System.out.println(">>>>>>>>>>>>>>>>>微信平台产品优选参数校验 ： certId = "+certId);
		Map<String, Object> resultMap = new HashMap<String, Object>();
		// Same check as queryPatch: a null or empty certId returns F00001 without calling the
		// service.
		if(!"".equals(certId) && certId!=null ){
			resultMap = new WechatWorkplatformService().selectProductInfo(certId);
		}else{
			System.out.println(">>>>>>>>>>>>>>>>>微信平台产品优选参数校验为空！！！！");
			resultMap.put("RetCode", "F00001");
			resultMap.put("RetMsg", "失败");
		}
		System.out.println("接口/productQueryContent返回给请求端的报文:"+resultMap.toString());
		return resultMap;
	}

	/**
	 * 查询是否是客户经理
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/inquiryAccountManager", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> inquiryAccountManager(HttpServletRequest request) {
		JSONObject jsonObject = null;
		String mailbox = "";
		jsonObject = new JSONObject(JsonUtils.readJSONString(request));
		// 邮箱号
		mailbox = JSONVAL.getString("mailbox", jsonObject);
		System.out.println(">>>>>>>>>>>>>>>>>微信平台查询是否是客户经理参数校验 ： mailbox = "+mailbox);
		Map<String, Object> resultMap = new HashMap<String, Object>();
		// A null or empty mailbox yields F00001 with no lookup.
		if(!"".equals(mailbox) && mailbox!=null){
			resultMap = new WechatWorkplatformService().selectMailBoxInfo(mailbox);
		}else{
			System.out.println(">>>>>>>>>>>>>>>>>微信平台查询是否是客户经理参数校验为空！！！！");
			resultMap.put("RetCode", "F00001");
			resultMap.put("RetMsg", "失败");
		}
		System.out.println("接口/inquiryAccountManager返回给请求端的报文:"+resultMap.toString());
		return resultMap;
	}

	/**
	 * 地址信息代码（省级）
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/addressInformation", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> addressInformation(HttpServletRequest request) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		// No input is read; the province list comes straight from selectAddrInfo and replaces the
		// map created on the line above.
		resultMap = new WechatWorkplatformService().selectAddrInfo();
		System.out.println("接口/addressInformation返回给请求端的报文:"+resultMap.toString());
		return resultMap;
	}

	/** 地址信息代码（市级）
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/addressInfocity", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> addressInfocity(HttpServletRequest request) {
		JSONObject jsonObject = null;
		String sortNo = "";
		Map<String, Object> resultMap = new HashMap<String, Object>();
		// 地址信息分类号
		jsonObject = new JSONObject(JsonUtils.readJSONString(request));
		// sortNo is passed on unchecked, so an empty or missing value reaches selectAddrInfocity
		// in whatever form JSONVAL returns it.
		sortNo = JSONVAL.getString("sortNo", jsonObject);
		resultMap = new WechatWorkplatformService().selectAddrInfocity(sortNo);
		System.out.println("接口/addressInfocity返回给请求端的报文:"+resultMap.toString());
		return resultMap;
	}
	/**
	 * 地址信息代码（区县级）
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/addressInfocounty", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> addressInfocounty(HttpServletRequest request) {
		JSONObject jsonObject = null;
		String sortNo = "";
		Map<String, Object> resultMap = new HashMap<String, Object>();
		// 地址信息分类号
		jsonObject = new JSONObject(JsonUtils.readJSONString(request));
		// As with the city lookup, sortNo goes to selectAddrInfocounty without validation.
		sortNo = JSONVAL.getString("sortNo", jsonObject);
		resultMap = new WechatWorkplatformService().selectAddrInfocounty(sortNo);
		System.out.println("接口/addressInfocounty返回给请求端的报文:"+resultMap.toString());
		return resultMap;
	}

	/**
	 * 额度试算微信平台查看产品详情
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/productCalculate", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> productCalculate(HttpServletRequest request) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		// Uses the local readJSONString, so the body is URL-decoded before parsing, unlike in the
		// other handlers.
		JSONObject reqJson = new JSONObject(readJSONString(request));
		// 申请编号
		String applyserialNo = JSONVAL.getString("applyserialNo", reqJson);
		// 主营业务
		String primaryProduct = DataConvert.toString(JSONVAL.getString("primaryProduct", reqJson));
		// 提款期限
		String loanTerm = DataConvert.toString(JSONVAL.getString("loanTerm", reqJson));
		// 产品id
		String productId = DataConvert.toString(JSONVAL.getString("productId", reqJson));
		// 参数校验
		if(applyserialNo == null || "".equals(applyserialNo) || primaryProduct == null || "".equals(primaryProduct) || loanTerm == null || "".equals(loanTerm) || productId == null || "".equals(productId)){
			// All four fields are required; if any one is null or empty, F00001 is returned before
			// the request is logged or sent.
			System.out.println("申请编号：" + applyserialNo + "额度试算错误，必录项缺失");
			resultMap.put("RetCode", "F00001");
			resultMap.put("RetMsg", "额度试算错误");
			System.out.println("接口/productCalculate返回给请求端的报文:"+resultMap.toString());
			return resultMap;
		}
		System.out.println("productCalculate的请求报文为：" + reqJson.toString());
		
		// The whole request object is passed on, not just the four checked fields, so any extra
		// keys also reach productCalculateService.
		resultMap = new WechatWorkplatformService().productCalculateService(reqJson);
		System.out.println("接口/productCalculate返回给请求端的报文:"+resultMap.toString());
		return resultMap;
	}

	//给微信平台传递企业微信相关数据
	@ResponseBody
	@RequestMapping(value="/customerAccessQuery",method=RequestMethod.POST)
	public Map<String,String> customerAccessQuerye(HttpServletRequest request){
		String CertId = "";
		Map<String, String> customerInfoMap = new HashMap<String, String>();
		JSONObject jsonObject = null;
		jsonObject = new JSONObject(JsonUtils.readJSONString(request));
		// The id goes to getCustomerInfoMap without a check, and the returned map of string values
		// becomes the response.
		CertId = JSONVAL.getString("certId", jsonObject);
		System.out.println("customerAccessQuery:"+jsonObject.toString());
		System.out.println(DateTools.getCurrentOSTime()+"进入customerAccessQuery：获取企业微信参数（身份证号码）：" + CertId);
		customerInfoMap = new CustomerInfoService().getCustomerInfoMap(CertId);
		System.out.println(DateTools.getCurrentOSTime()+"customerAccessQuery：信贷返回企业微信参数："+customerInfoMap);
		return customerInfoMap;
	}
	
	//给微信平台传递企业微信相关数据
	@ResponseBody
	@RequestMapping(value="/BusinessInfoQuery",method=RequestMethod.POST)
	public Map<String,String> BusinessInfoQuery(HttpServletRequest request){
		String CertId = "";
		String eMail = "";
		Map<String, String> businessInfoQueryMap = new HashMap<String, String>();
		JSONObject jsonObject = null;
		jsonObject = new JSONObject(JsonUtils.readJSONString(request));
		CertId = JSONVAL.getString("certId", jsonObject);
		eMail = JSONVAL.getString("eMail", jsonObject);
		System.out.println(DateTools.getCurrentOSTime()+"进入BusinessInfoQuery：获取企业微信参数（身份证号码）：" + CertId);
		// Both the id and the e-mail go to getBusinessInfoQueryMap unvalidated; the log line above
		// shows only the id.
		businessInfoQueryMap = new CustomerInfoService().getBusinessInfoQueryMap(CertId,eMail);
		System.out.println(DateTools.getCurrentOSTime()+"BusinessInfoQuery：信贷返回企业微信参数："+businessInfoQueryMap);
		return businessInfoQueryMap;
	}
	
	//查看当前申请状态
	@ResponseBody
	@RequestMapping(value="/queryBusinessPhasename",method=RequestMethod.POST)
	public Map<String,Object> queryBusinessPhasename(HttpServletRequest request){
		String applyserialNo = "";
		Map<String, Object> queryBusinessPhasename= new HashMap<String, Object>();
		JSONObject jsonObject = null;
		jsonObject = new JSONObject(JsonUtils.readJSONString(request));
		applyserialNo = JSONVAL.getString("applyserialNo", jsonObject);
		System.out.println(DateTools.getCurrentOSTime()+"进入queryBusinessPhasename：获取企业微信参数（申请编号）：" + applyserialNo);
		System.out.println("queryBusinessPhasename===="+"jsonObject"+jsonObject);
		// applyserialNo is passed on unchecked and the service map is returned as is.
		queryBusinessPhasename = new CustomerInfoService().getQueryBusinessPhasename(applyserialNo);
		System.out.println(DateTools.getCurrentOSTime()+"queryBusinessPhasename：信贷返回企业微信参数："+queryBusinessPhasename);
		return queryBusinessPhasename;
	}
	
	//否决结果查询原因
	@ResponseBody
	@RequestMapping(value="/queryVetoreason",method=RequestMethod.POST)
	public Map<String,String> queryVetoreason(HttpServletRequest request){
		String objectNo = "";
		String serialNo = "";
		Map<String, String> queryVetoreason = new HashMap<String, String>();
		JSONObject jsonObject = null;
		jsonObject = new JSONObject(JsonUtils.readJSONString(request));
		// 阶段编号
		serialNo = JSONVAL.getString("serialNo", jsonObject);
		objectNo = JSONVAL.getString("objectNo", jsonObject);
		System.out.println(DateTools.getCurrentOSTime()+"进入getqueryVetoreason：获取企业微信参数（阶段编号）：" + serialNo + "申请编号:" + objectNo);
		// getqueryVetoreason takes the stage serial number first, then objectNo, which the log
		// labels as the application number.
		queryVetoreason = new CustomerInfoService().getqueryVetoreason(serialNo, objectNo);
		System.out.println(DateTools.getCurrentOSTime()+"getqueryVetoreason：信贷返回企业微信参数："+queryVetoreason);
		return queryVetoreason;
	}

	/**
	 * 获得传入的json数据
	 * 
	 * @param request
	 * @return
	 */
	public static String readJSONString(HttpServletRequest request) {

		// Lines are appended without separators, so any line breaks in the body are dropped before
		// decoding and parsing.
		StringBuffer json = new StringBuffer();
		String line = null;
		String returnData = "";

		try {
			// 输出对方传来的字符串
			request.setCharacterEncoding("UTF-8"); // 处理中文乱码

			BufferedReader reader = new BufferedReader(
					new InputStreamReader(request.getInputStream(), "UTF-8"));

			while ((line = reader.readLine()) != null) {
				json.append(line);
			}
			reader.close(); // 关闭数据流
			String url = json.toString();
			// URL-decoding turns %XX sequences into characters and every + into a space, so a
			// literal + in a JSON value becomes a space unless it was sent as %2B.
			returnData = URLDecoder.decode(url, "UTF-8"); // 解码URL
			System.out.println(returnData);
		} catch (Exception e) {
			// On any read or decode failure the error is printed and the empty string is returned.
			System.out.println(e.toString());
		}
		return returnData;
	}


}
