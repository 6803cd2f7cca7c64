/*
 * Posts form-encoded key/value parameters with Apache HttpClient and parses the response text with
 * fastjson. doPost turns the map into UTF-8 form pairs and builds a fresh client with fixed
 * timeouts for each call. It sends the request, prints the URL, parameters and response, and
 * returns the parsed object. It returns null when there is no response body or any step fails, and
 * closes the client in finally.
 */
package com.seldetia.dspc.util;

import com.alibaba.fastjson.JSONObject;
import com.velvora.account.util.DateTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/***
 * 用于统一请求
 * @ClassName: HttpClientGet 
 */
public class HttpClientGet {
    /**
     * These static fields are not used by doPost. doPost builds its own configured client,
     * request and response on each call and closes that client at the end, so no client is
     * reused or shared between calls.
     */
    static CloseableHttpClient httpclient =  HttpClients.createDefault();
    static HttpPost httpPost;
    static HttpGet httpGet;
    static CloseableHttpResponse response ;
  
   /**
    * httpClient Post请求访问外部服务
	* @param url 访问路径
	* @param params 传递属性
	* @return
	* @throws Exception
   */
   public static JSONObject doPost(String url, Map<String, String> params) throws Exception{    
	   System.out.println("调用地址："+url);
	   // A null params map throws NullPointerException here, before any request; an empty map
	   // sends an empty form body.
	   System.out.println("调用参数："+params.toString());
       JSONObject result = null;
       HttpPost httpPost = new HttpPost(url);    
       CloseableHttpClient httpclient = null;
       List<NameValuePair> nvps = new ArrayList <NameValuePair>(); 
       // Each entry becomes one form pair, e.g. {a=1, b=x y} is sent as a=1&b=x+y.
       for(String key : params.keySet()) {
    	   nvps.add(new BasicNameValuePair(key, params.get(key)));
       }   
       try { 
    	   // Socket and connect timeouts are 120000 ms (two minutes); waiting for a pooled
    	   // connection is capped at 100000 ms, and stale pooled connections are checked before
    	   // reuse.
    	   RequestConfig requestConfig = RequestConfig.custom()
             .setSocketTimeout(120000)
             .setConnectTimeout(120000)
             .setConnectionRequestTimeout(100000)
             .setStaleConnectionCheckEnabled(true)
             .build();
    	   httpclient = HttpClients.custom().setDefaultRequestConfig(requestConfig).build();
           UrlEncodedFormEntity entity;
		   entity = new UrlEncodedFormEntity(nvps, HTTP.UTF_8);
           httpPost.setEntity(entity);
           // Setting the same config on the request overrides the client default for this request,
           // so both must be changed together to alter the timeouts.
           httpPost.setConfig(requestConfig);
           CloseableHttpResponse response = httpclient.execute(httpPost);  
           HttpEntity resEntity = response.getEntity();
           // Without a response entity no parse happens and result stays null.
           if(resEntity!=null){
               String str=EntityUtils.toString(resEntity, "UTF-8") ;
               System.out.println(DateTools.getCurrentOSTime() + " 调用后返回参数:" + str);
        	   // Non-JSON text makes parseObject throw, which the catch below prints, leaving
        	   // result null.
        	   result = JSONObject.parseObject(str);
           }
       } catch (Exception e) {    
           e.printStackTrace();    
       } finally{ 
           try {
        	   // httpclient is still null if building the config or the client failed, hence the
        	   // guard.
        	   if (httpclient != null) {
        		   httpclient.close();
        	   }
           } catch (IOException e) {
        	   e.printStackTrace();
           }
       }     
       return result;    
   }
   
}
