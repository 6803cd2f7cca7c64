/*
 * Sends form data by HTTP POST to the electronic credit platform and parses the reply as JSON. The
 * base address comes from the EC_URL property, and the given path is appended to it. Each map
 * entry becomes one UTF-8 form field. Exceptions are printed rather than thrown, so callers get
 * null whenever the request or the parsing fails.
 */
package com.seldetia.interactive.servlet;

import com.velvora.impl.szpab.ei.EnvTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ElectronicCreditHttpServer {
	/**
	 * 电子信贷平台http交互工具类
	 * @param url
	 * @return
	 */
	public static JSONObject HttpPost(String url, Map<String, String> data) {
		String strReturnCode = "";
		String strReturnStr = "";
		String strRun_text = "";
		String strResult_text1 = "";
		String strResult_text2 = "";
		String strResult_text3 = "";
		String strResult_text4 = "";
		JSONObject json = null;
		
		// The path is joined with no separator, so base "A/" and url "b" give "A/b".
		String send_url = EnvTools.getProperty("EC_URL");
		
		//组装请求数据
		List<NameValuePair> datas = new ArrayList<NameValuePair>();
		Set<String> sets=data.keySet();
        // Fields are added in the map's key iteration order.
        for (String key : sets) {
			datas.add(new BasicNameValuePair(key, data.get(key)));
		}
		
		// Prints the full target address and the field list to standard output.
		System.out.println("send_url:"+send_url+url);
		System.out.println("send_data:"+datas.toString());

		HttpClient httpClient = new DefaultHttpClient();
		HttpPost post = new HttpPost(send_url + url);

		try {
			// 设置参数的编码
			post.setEntity(new UrlEncodedFormEntity(datas, "UTF-8"));
			// 进行post请求
			HttpResponse response = httpClient.execute(post);
			HttpEntity entity = response.getEntity();
			// 应答信息为json格式
			strRun_text = EntityUtils.toString(entity, "UTF-8");
			// The body must be JSON object text. If parsing throws, the raw body is not printed,
			// because the print below runs only after a successful parse.
			json = new JSONObject(strRun_text);
			System.out.println("Respone Msg:"+strRun_text);

		} catch (Exception e) {
			// Network, encoding and parse errors all end here, and json keeps its null value.
			e.printStackTrace();
		} finally {
			// Empties the local field list whether or not the request succeeded.
			datas.clear();
		}

		return json;

	}
}
