/*
 * Sends a map as a JSON POST to a given URL and returns the response body as text. Any error
 * during the exchange is turned into a null return. The single instance has no fields, and a new
 * client is created and closed for every request.
 */
package com.seldetia.util;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.springframework.http.MediaType;

/**
 * 请求第三方接口信息模块 
 */
public class ThirdSendMessage {
	/**
	 * Created on the first `getInstance` call without synchronisation; it carries no state, so
	 * every caller gets the same empty helper.
	 */
	private static ThirdSendMessage reqSMIns;
	
	private ThirdSendMessage(){
	}
	
	/**
	 * 获取第三方消息处理类实例 
	 * @return
	 */
	public static ThirdSendMessage getInstance(){
		if(reqSMIns==null){
			reqSMIns=new ThirdSendMessage();
		}
		return reqSMIns;
	}
	
	/**
	 * 发送第三方消息提示
	 * @param paramMap
	 * @param reqUrl
	 * @return
	 */
	public String sendMessages(Map<String,Object> paramMap,String reqUrl){
		// Uses fastjson to turn the map into JSON text, so key names and value formats follow that
		// library's default serialisation.
		String reqJSONStr=JSONObject.toJSONString(paramMap);
		String responStr="";
		HttpPost httppost = new HttpPost(reqUrl);
		httppost.setHeader("Content-Type","application/json; charset=UTF-8");
		httppost.setHeader("Accept", MediaType.APPLICATION_JSON.toString());
		// Every request identifies itself as "TEST" in this header.
		httppost.setHeader("DSF-userId", "TEST");
		CloseableHttpClient httpclient = HttpClients.createDefault();
		try {
			httppost.setEntity(new StringEntity(reqJSONStr,"UTF-8"));
			// Any HTTP status is accepted here; an error page body is returned just like a normal
			// reply.
			HttpResponse response = httpclient.execute(httppost);
			responStr = EntityUtils.toString(response.getEntity(),"UTF-8");
			System.out.println("RESPONSE MSG:"+responStr);
		} catch (Exception e) {
			System.out.println("连接扣款平台异常,异常原因:"+e);
			// Returns null, not the empty string, so callers must tell a failed exchange apart
			// from an empty reply. The `finally` block still closes the client.
			return null;
		} finally {
			try {
				httpclient.close();
			} catch (IOException e) {
				System.out.println("关闭连接异常:"+e);
			}
		}
		// Returned only after the client close has been attempted; a failure to close is printed
		// and does not change the result.
		return responStr;
	}
}
