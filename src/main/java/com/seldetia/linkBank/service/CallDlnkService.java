/*
 * Posts a JSON request to a remote API and returns the parsed JSON reply. The address is an
 * environment property followed by "api/" and the interface name the caller passes in, and a fixed
 * systemCode is added to every request.
 */
package com.seldetia.linkBank.service;

import com.alibaba.fastjson.JSONObject;
import com.velvora.account.util.DateTools;
import com.velvora.impl.szpab.ei.EnvTools;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.springframework.http.MediaType;

/**
 * 远程服务调用（服务地址从环境配置读取，接口名由调用方传入）
 */
public class CallDlnkService {
	

	/**
	 * Holds the last address called. Because it is a shared static, with concurrent calls it
	 * reflects whichever call wrote last.
	 */
	public static String url="";
	
	//远程调用接口，参数json_para为请求报文，api为接口名
	@SuppressWarnings({ "resource", "deprecation" })
	public static JSONObject doPost(JSONObject json_para,String api) throws Exception {
		 String callUrl=EnvTools.getProperty("DASHU_URL")+"api/"+api;
		 url=callUrl;
		 System.out.println("调用地址："+callUrl);
		 // This writes into the caller's own JSONObject, so the caller sees systemCode after the
		 // call and any earlier value under that key is overwritten.
		 json_para.put("systemCode", "DSPM");
		 System.out.println(DateTools.getCurrentOSTime()+" REQUEST:"+json_para);
		 HttpClient client = new DefaultHttpClient(); 
		 // Both the connection and socket timeouts are 120000 ms, which is two minutes.
		 client.getParams().setParameter("http.connection.timeout", 120000); 
		 client.getParams().setParameter("http.socket.timeout", 120000);
		 HttpPost post = new HttpPost(callUrl);
		 post.setHeader("Content-Type","application/json; charset=UTF-8");   
		 post.setHeader("Accept",MediaType.APPLICATION_JSON.toString());   
		 post.setEntity(new StringEntity(json_para.toString(),"UTF-8")); 
		 HttpResponse response = client.execute(post);        
		 // The body is decoded as UTF-8 and parsed as JSON without checking the HTTP status code.
		 JSONObject json_result = JSONObject.parseObject(EntityUtils.toString(response.getEntity(),"UTF-8"));
		 System.out.println(DateTools.getCurrentOSTime()+" RESPONSE:"+json_result.toString());
		 return json_result;
	 }

}
