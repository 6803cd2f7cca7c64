/*
 * Sends param as a UTF-8 POST body to httpUrl with Apache HttpClient, using 120-second connect and
 * read timeouts, and returns the response parsed as an org.json JSONObject. The whole reply is
 * read, URL-decoded and only then parsed, so any network, decoding or JSON error reaches the
 * caller as an exception.
 */
package com.velvora.app.TimerTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONObject;

public class HttpClientController {
	public JSONObject doPost(String httpUrl , String param) throws Exception {
		System.out.println("开始时间："+new Date().toLocaleString());
		System.out.println("请求参数："+param.toString());
		HttpPost httpPost = null;
		// 创建客户端连接对象
		HttpClient httpClient = new DefaultHttpClient();
		// 请求超时
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 120000);
		// 读取超时 (单位毫秒)
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 120000);
		// 请求方式
		httpPost = new HttpPost(httpUrl);
		String result = "";	
		InputStream is = null;
		BufferedReader br = null;
		JSONObject jb = null;
		String jsonResult1= "";
		try {
            StringBuffer jsonstr = new StringBuffer();
            httpPost.setEntity(new StringEntity(param, "UTF-8"));
            HttpResponse response = httpClient.execute(httpPost);
            is = response.getEntity().getContent();
            br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String inputLine = null;
            // Lines are appended without separators, so line breaks in the reply are dropped
            // before decoding.
            while ((inputLine = br.readLine()) != null) {
            	jsonstr.append(inputLine);
            }
            // URL-decoding turns %XX sequences into characters and '+' into a space before
            // parsing. A literal '+' inside a plain JSON reply therefore also becomes a space.
            jsonResult1 =  URLDecoder.decode(jsonstr.toString(),"UTF-8");
            jb = new JSONObject(jsonResult1);
        } catch (Exception e) {
        	// Any failure is printed and then rethrown to the caller.
        	e.printStackTrace();
        	throw e;
        } finally {
        	// Both streams are closed here whether the request succeeded or threw.
        	if (is != null) {
        		is.close();
        	}
        	if (br != null) {
        		br.close();
        	}
        	httpPost.clone();
        }
		System.out.println("响应参数："+jb.toString());
		System.out.println("结束时间："+new Date().toLocaleString());
		return jb;
	}
}
