/*
 * Posts a raw string body to a URL with Apache HttpClient, reads the whole response as UTF-8 text,
 * URL-decodes it and parses it into an org.json JSONObject. The single method creates its own
 * client on each call and prints start and end times, the request and the response.
 */
package com.seldetia.dspc.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONObject;

/***
 * post 请求
 * @ClassName: HttpClientController 
 */

public class HttpClientController {
	
    public  JSONObject doPost(String url,String param) throws Exception {
		// param.toString() on a null param throws before any request is made.
		System.out.println("开始时间："+new Date().toLocaleString());
    	System.out.println("请求参数："+param.toString());
    	JSONObject result = null;
    	InputStream is = null;
    	BufferedReader br = null;
    	String result2 = "";
    	String line = "";
    	@SuppressWarnings("deprecation")
		HttpClient client = new DefaultHttpClient();
	    // Both the connect and read timeouts are 120000 ms, i.e. two minutes each.
	    client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 120000);    
	    client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 120000); 
        HttpPost httpost = new HttpPost(url);
        StringBuffer sb = new StringBuffer();
        try {
			StringEntity entity = new StringEntity(param, "UTF-8");
			httpost.setEntity(entity);
			HttpResponse response = client.execute(httpost);
			HttpEntity res = response.getEntity();
			is = res.getContent();
	        
			br = new BufferedReader(new InputStreamReader(is,"UTF-8"));   
	        // readLine drops line breaks, so a multi-line response is joined into one line before
	        // decoding.
	        while((line = br.readLine()) != null){
	            sb.append(line);
	        }            
	        // URL-decoding runs before parsing, so %7B becomes { but every literal + in the text
	        // also becomes a space.
	        result2 = URLDecoder.decode(sb.toString(), "UTF-8"); 
	        result = new JSONObject(result2);
	        
		} catch (Exception e) {
			// Any failure is printed and result stays null, so the caller gets null instead of an
			// exception; only the close() calls in finally can throw out of the method.
			e.printStackTrace();
		}finally{
			if (is != null) {
				is.close();
			}
			if (br != null) {
				br.close();
			}
			httpost.clone();
		}
        System.out.println("响应参数："+result);
        System.out.println("结束时间："+new Date().toLocaleString());
        return result;
    }
	
}
