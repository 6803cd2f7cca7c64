/*
 * Posts form-encoded fields to an address built from the NC_URL environment property plus a path,
 * and parses the reply as a JSON object. Each call makes its own DefaultHttpClient and sends the
 * map's entries as UTF-8 form fields. It returns null when sending, reading or parsing fails.
 */
package com.seldetia.interactive.servlet;

import com.velvora.impl.szpab.ei.EnvTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class NuclearCardHttpServer {


	public  static JSONObject HttpPost(String url, Map<String, String> map) {

		String send_url = "";
		String send_data = "";
		HttpClient httpClient = null; // 创建httpClient实例
		HttpPost httpPost = null; // 创建httpPost远程连接实例
		HttpResponse response = null; // 设置返回参数
		JSONObject jsonObject = null;

		String ncUrl = EnvTools.getProperty("NC_URL");

		List<NameValuePair> list = new ArrayList<NameValuePair>(); // 将请求发送参数放入list
		Set<String> set = map.keySet(); // 取出key值集合
		// Fields follow the map's iteration order, and a null map throws before any request is
		// made.
		for (String ma : set) {
			list.add(new BasicNameValuePair(ma, map.get(ma)));
		}

		// No separator is inserted, so url must carry any slash it needs.
		send_url = ncUrl + url;
		// Used only for logging, where each pair prints as name=value.
		send_data = list.toString();

		System.out.println("send_url:" + send_url);
		System.out.println("send_data:" + send_data);

		httpClient = new DefaultHttpClient(); // 创建HttpClient实例
		httpPost = new HttpPost(ncUrl + url); // 创建请求实体，并设置参数

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
			response = httpClient.execute(httpPost); // 设置发送参数格式，执行请求
			String responeMsg = EntityUtils.toString(response.getEntity(),"UTF-8");

			// A non-JSON body throws here, so the reply is printed only after a successful parse.
			jsonObject = new JSONObject(responeMsg);  // 解析json
			System.out.println("Respone Msg:" + responeMsg);

		} catch (Exception e) {
			e.printStackTrace(); // 打印异常信息
		} finally {
			list.clear();
		}
		return jsonObject;
	}
}
