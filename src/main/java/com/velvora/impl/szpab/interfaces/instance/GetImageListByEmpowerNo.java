/*
 * Sends an authorizeNo to the "/api/getImageList.do" endpoint through the inherited ConnectToDSPS,
 * prints the request and response, and returns the response unchanged to the caller.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 调用影像平台的影像列表获取接口
 * 
 * */
public class GetImageListByEmpowerNo extends ConnectDSPS {
	// 创建参数对象
    private JSONObject request = new JSONObject();
	
	public JSONObject execute(HashMap<String, Object> params, Transaction Sqlca) throws Exception {
		// 变量定义
		String sAuthorizeNo = "";// 授权编号

		// 获得输入参数	
		sAuthorizeNo = DataConvert.toString((String) params.get("authorizeNo"));
		// 检查必要参数
		if ("".equals(sAuthorizeNo)) {
			throw new Exception("授权编号不能为空");
		}
		
        try {
        	System.out.println("调用征信平台获取影像列表信息...");
        	// request is an instance field, so repeated calls on one object reuse it and overwrite
        	// authorizeNo each time.
        	request.put("authorizeNo", sAuthorizeNo);
        	System.out.println("调用征信平台的请求报文:" + request);
    	    					
        	JSONObject response = ConnectDSPS(request, Sqlca);
			System.out.println("调用征信平台返回值：sReturnValue=" + response);

			return response;	

		} catch(Exception e) {
			 e.printStackTrace();
			 // The exception is rethrown after printing, so the caller still sees the failure.
			 throw e;
		}

	}
	/**
	 * 与影像平台建立链接
	 * 
	 * */
	public JSONObject ConnectDSPS(JSONObject request, Transaction Sqlca) throws Exception{
		JSONObject response = null; // 返回报文
		try {
			response = ConnectToDSPS("/api/getImageList.do", request);// 影像平台返回信息
			// 调用影像平台返回成功业务处理
			if ("SUC000".equals(response.getString("RETCODE"))) {
				System.out.println("成功查询征信报告信息！");
			}
			System.out.println("response=" + response);
			
			return response;

		} catch (Exception e) {
			e.printStackTrace();
			// Only the message is carried into the new exception; the original stack trace is
			// printed just above.
			throw new Exception("连接时出错：" + e.getMessage());
		}
		
	}

}
