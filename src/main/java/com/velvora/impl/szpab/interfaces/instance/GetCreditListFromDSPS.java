/*
 * Requests a customer's credit report list from the credit platform. execute checks that certType,
 * channel, customerName and certId are all non-empty and copies them into the request object. It
 * passes that object to ConnectDSPS, which sends it through the inherited ConnectToDSPS to
 * /api/getCreditList.do and returns the platform's JSON unchanged.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.util.HashMap;

import org.json.JSONObject;

/*
* 调用征信报告接口，获取客户的征信报告,再转调用ConnectDSPS方法，该类继承ConnectDSPS，
* 并封装报文
*/

public class GetCreditListFromDSPS extends ConnectDSPS{
	/**
	 * The request object belongs to the instance, so repeated calls on one instance rewrite the
	 * same four keys in it.
	 */
	private JSONObject request = new JSONObject();
	
	public JSONObject execute(HashMap<String, Object> hashMap, Transaction sqlca)
			throws Exception {
		String certType = DataConvert.toString((String)hashMap.get("certType")); 	//身份证类型
		String channel =  DataConvert.toString((String)hashMap.get("channel"));   //渠道类型
		String customerName =  DataConvert.toString((String)hashMap.get("customerName")); //客户姓名
		String certId =  DataConvert.toString((String)hashMap.get("certId"));      //身份证号
		
		// Each missing field throws at once, before any request is sent.
		if("".equals(certType)){
			throw new Exception("查询身份证类型不能为空");
		}
		if("".equals(channel)){
			throw new Exception("查询渠道类型不能为空");
		}
		if("".equals(customerName)){
			throw new Exception("查询客户姓名不能为空");
		}
		if("".equals(certId)){
			throw new Exception("查询身份证号码不能为空");
		}
		

		try{
			System.out.println("调用征信平台获取征信报告信息...");
			
			request.put("certType", certType); 
			request.put("channel",channel);  
			request.put("customerName", customerName);
			request.put("certId", certId);
			
			System.out.println("调用征信平台的请求报文:"+request);
			
			JSONObject response = ConnectDSPS(request, sqlca);
			
			System.out.println("调用征信平台返回值：sReturnValue="+response);

			return response;

		}catch(Exception e){
			e.printStackTrace();
			// The exception is logged and rethrown as is.
			throw e;		

		}	
		
	}	
	
	/**
	 * ConnectDSPS
	 * 连接征信平台获取征信报告
	 * @param req 请求报文
	 * @param sqlca 数据库事务
	 * @return JSONObject
	 * @throws Exception
	 */	
	public JSONObject ConnectDSPS(JSONObject req, Transaction sqlca) throws Exception {
		
		JSONObject res = null;
		
	
		String path = "/api/getCreditList.do";	
		
		try{
			res = ConnectToDSPS(path,req);
			
			//判断征信平台获取征信是否成功
			if("SUC000".equals(res.getString("RETCODE"))){
				System.out.println("成功查询征信报告信息！");
			}
			
			System.out.println("response="+res);
				
			return res;

		}catch(Exception e){
			e.printStackTrace();
			// Every failure is rethrown as a new exception whose message starts with 连接时出错 and
			// carries the cause's message.
			throw new Exception("连接时出错："+e.getMessage());
		}

	}	

}
