/*
 * POSTs a JSON object to a microservice base URL plus a caller-given path, and returns the parsed
 * JSON reply. The base URL is read once from the MICROSERVICE_URL property into a static field and
 * kept for later calls. Each request gets a fresh TRADE_ID from the shared IdWorker, and a new
 * client with 60-second timeouts.
 */
package com.seldetia.util;

import com.velvora.account.util.DateTools;
import com.velvora.impl.szpab.ei.EnvTools;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.springframework.http.MediaType;

public class CallMicroServiceUtils {
	
	// 地址
	public static String url = "";
	// ID生成器
	public static IdWorker idWorker = new IdWorker(1, 1);
	
	// 返回值
	// 成功
	public static final String SUC = "SUC000";
	public static final String SUC_MSG = "处理成功";
	// 失败
	public static final String F00001 = "F00001";
	public static final String F00001_MSG = "处理失败";
	
	/**
	 * 请求服务
	 * @param json
	 * @param path
	 * @return
	 * @throws Exception
	 */
   	public static JSONObject doPost( JSONObject json ,String path ) throws Exception{
	    // Stays set once it is non-empty, so changing the property later has no effect on this
	    // class.
	    if("".equals(url)){
		    url = EnvTools.getProperty("MICROSERVICE_URL");
	    }
		
		// 将交易号放入数据中
		json.put("TRADE_ID", idWorker.getID());
		
		// 输出报文
		System.out.println(DateTools.getCurrentOSSTime() + " REQUEST:" + json);
		// 设置超时时间
		HttpClient httpcliet = new DefaultHttpClient();
		// Both timeouts are 60000 ms, half the value used for the decision engine calls.
		httpcliet.getParams().setIntParameter("http.connection.timeout", 60000);
		httpcliet.getParams().setIntParameter("http.socket.timeout", 60000);
		// 执行Post
		HttpPost post = new  HttpPost(url + path);
		System.out.println("调用地址："+url + path);
		// 定义头
		post.setHeader("Content-Type", "application/json; charset=UTF-8");
		post.setHeader("Accept", MediaType.APPLICATION_JSON.toString());
		post.setHeader("DSF-userId", "DSPM");
		post.setHeader("Connection", "close");
		post.setEntity(new StringEntity(json.toString(), "UTF-8"));
        // 返回值
		String resultJson = EntityUtils.toString(httpcliet.execute(post).getEntity(), "UTF-8");	
		// 转换为JSONObject
		JSONObject result = new JSONObject(resultJson);
	    // 输出
	    System.out.println(DateTools.getCurrentOSSTime()+ " RESPONSE:" + result.toString());
		// 返回结果
	    return result;
	}

	public static void main(String[] args) throws Exception {
		
		JSONObject json = new JSONObject();
		json.put("APPLY_ID", "RL20170422000054");
		// Sends to the base URL alone, since the path is empty.
		doPost(json,"");
	}

	
}
