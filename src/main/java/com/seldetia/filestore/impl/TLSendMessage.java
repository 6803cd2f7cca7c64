/*
 * Posts a map, serialized as JSON, to the given URL and returns the response body as text.
 * getInstance lazily creates and reuses one object. sendMessages builds a new HTTP client for each
 * call, sets JSON content headers and a fixed user header, and closes the client in its finally
 * block.
 */
package com.seldetia.filestore.impl;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.springframework.http.MediaType;

public class TLSendMessage {
	
	private static TLSendMessage instance;
	
	private TLSendMessage(){
	}
	
	public static TLSendMessage getInstance(){
		if(instance == null){
			instance = new TLSendMessage();
		}
		
		return instance;
	}
	
	public String sendMessages(Map<String, Object> message,String smsPath) {
		String json = JSONObject.toJSONString(message);
	
		String reusltString = "";
		
		CloseableHttpClient client = HttpClients.createDefault();
		HttpPost httpPost = new HttpPost(smsPath);
		
		try {
			httpPost.setHeader("Content-Type","application/json; charset=UTF-8");
			httpPost.setHeader("Accept", MediaType.APPLICATION_JSON.toString());
			httpPost.setHeader("DSF-userId","TEST");
			httpPost.setEntity(new StringEntity(json,"UTF-8"));
			
			
			// The response is closed by try-with-resources before the method returns, and its body
			// is decoded as UTF-8.
			try (CloseableHttpResponse response = client.execute(httpPost)) {
				// 获取响应消息实体
				HttpEntity entity = response.getEntity();
				reusltString =  EntityUtils.toString(entity,"UTF-8");
				System.out.println("RESPONSE MSG:" + reusltString);
			}
		
			return reusltString;
		} catch (Exception e) {
			// Any failure while sending the request or reading the body returns null, while an
			// empty body returns an empty string.
			return null;
		} finally {
			try {
				client.close();
			} catch (Exception e) {
			}
		}
		
		
		
		
		}
	
	
	
	
	
	
	
}
