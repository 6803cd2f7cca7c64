/*
 * Sends loan-related data to a partner bank through CallDlnkService.doPost, one method per remote
 * action. Each method serializes its DTOs with fastjson, wraps the JSON text together with a
 * lineId in a JSONObject, and posts it to a named endpoint. makeLoanBillExcel and
 * sendLoanApplyToBank return the raw reply, SyncLoanSendSetToBank returns only its RET_CODE, and
 * the two customer and feedback push methods ignore the reply.
 */
package com.seldetia.linkBank.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.seldetia.linkBank.dto.BillFeedbackDto;
import com.seldetia.linkBank.dto.CustomersDto;
import com.seldetia.linkBank.dto.LoanSendSetInfo;

import java.util.List;

/**
 * 与银行交互的服务类
 *
 */
public class LinkDealService {
	
	
	/**
	 * 生成放款回单文件
	 * @param dtoList
	 * @param lineId
	 * @return 调用结果
	 * @throws Exception 
	 */
	public JSONObject makeLoanBillExcel(List<Object> dtoList,String lineId) throws Exception{
		JSONObject jsonParams = new JSONObject();
		// The whole list becomes one JSON array string that is sent as the LoanListDto value, so
		// the receiver gets JSON text nested inside the outer JSON object.
		String strJson = JSONObject.toJSONString(dtoList);
		JSONObject rs = null;
		System.out.println(strJson);
		//合作方编号非空验证
		if ("".equals(lineId)) {
			throw new Exception("合作方编号为空，无法发送");
		}
		
		if (!"".equals(strJson)) {
			jsonParams.put("LoanListDto",strJson);
			jsonParams.put("lineId",lineId);	
			jsonParams.put("fileType", "loanbill");
			rs = CallDlnkService.doPost(jsonParams,"makeFile.do");
			
		}else{
			throw new Exception("无客户信息！json为空");
		}
		
		return rs;

	}
	
	
	
	/**
	 * 组装jsonParams后调用HTTP POST接口，向银行发送用信申请
	 */
	public JSONObject sendLoanApplyToBank(List<Object> dtoList,String lineId, String recommendFilePath, String supplementSendFlag) throws Exception{
		JSONObject jsonParams = new JSONObject();
		String strJson = JSONObject.toJSONString(dtoList);
		JSONObject rs = null;
		System.out.println(strJson);
		//合作方编号非空验证
		if ("".equals(lineId)) {
			throw new Exception("合作方编号为空，无法发送");
		}
		
		if (!"".equals(strJson)) {
			jsonParams.put("LoanListDto",strJson);
			jsonParams.put("lineId",lineId);
			jsonParams.put("recommendFilePath",recommendFilePath);
			jsonParams.put("supplementSendFlag",supplementSendFlag);
			rs = CallDlnkService.doPost(jsonParams,"sendLoanApplyToBank.do");
			
		}else{
			throw new Exception("无客户信息！json为空");
		}
		
		return rs;

	}
	
	/**
	 * 向合作方同步放款发送设置，返回RET_CODE
	 *
	 */
	public String SyncLoanSendSetToBank(LoanSendSetInfo dto, String lineId) throws Exception{
		JSONObject jsonParams = new JSONObject();
		
		jsonParams.put("LoanSendSetInfo",JSON.toJSONString(dto));
		jsonParams.put("lineId",lineId);
		
		JSONObject rs = CallDlnkService.doPost(jsonParams,"syncLoanSendSet.do");
		// Only RET_CODE is returned to the caller; if doPost returns null this line throws
		// NullPointerException.
		return rs.getString("RET_CODE");
		
	}
	
	/**
	 * 将客户信息推送至一方接口
	 * @param dtoList
	 * @throws Exception 
	 *
	 */
	public void sendCustomersInfoToBankRestPost(List<Object> dtoList) throws Exception {
		JSONObject jsonParams = new JSONObject();
		
		String strJson = "";
		// Every element must be a CustomersDto or the cast throws ClassCastException. The objects'
		// JSON is concatenated with no separator or enclosing array, so two customers give
		// {...}{...} as one string.
		for (int i = 0; i < dtoList.size(); i++) {
			CustomersDto dto = (CustomersDto) dtoList.get(i);
			strJson += JSONObject.toJSONString(dto);
		}
		jsonParams.put("CustomersDto",strJson);
		jsonParams.put("lineId", "RL20170214000001");
		String url="";
		
		CallDlnkService.doPost(jsonParams,url);
	}
	
	
	/**
	 * 将审批批复推送至一方接口
	 * @param dtoList
	 * @throws Exception 
	 */
	public void sendBillFeedbackToBankRestPost(List<Object> dtoList) throws Exception {
		JSONObject jsonParams = new JSONObject();
		
		String strDto = "";
		for (int i = 0; i < dtoList.size(); i++) {
			BillFeedbackDto dto = (BillFeedbackDto) dtoList.get(i);
			strDto += JSONObject.toJSONString(dto);
		}
		// The concatenated BillFeedbackDto JSON is serialized a second time, so the value sent is
		// a quoted JSON string. The customer method instead sends the raw concatenated text.
		jsonParams.put("BillFeedbackDto", JSONObject.toJSONString(strDto));
		jsonParams.put("lineId", "RL20170214000001");
		String url="";
		
		CallDlnkService.doPost(jsonParams,url);
		
	}

}
