/*
 * Posts an e-mail request to the mail platform whose base address comes from the DSMP_URL
 * property, and returns the platform's parsed JSON reply. The whole request object travels
 * URL-encoded in the sendMail query parameter of sendEmail.do, and the POST itself carries no
 * body. Each call builds a new HTTP client with 120-second connection and socket timeouts.
 */
package com.seldetia.linkBank.service;

import com.alibaba.fastjson.JSONObject;
import com.velvora.account.util.DateTools;
import com.velvora.impl.szpab.ei.EnvTools;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.springframework.http.MediaType;

public class MailSendHttpService {
	 /**
	 * 
	 * @Description 将邮件参数编码后POST至邮件平台，返回平台响应
	 */
	public static JSONObject doPost(JSONObject sendMailDto) throws Exception {

		// URL-encoding the JSON text in UTF-8 lets braces, quotes and non-ASCII characters travel
		// inside a query parameter.
		String sendJsonData = URLEncoder.encode(sendMailDto.toString(), "UTF-8");
		
		String sAnyLoanPostURL = EnvTools.getProperty("DSMP_URL");
		
		String url = sAnyLoanPostURL +"/sendEmail.do?sendMail=" + sendJsonData;
		System.out.println("调用地址："+url);

		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter("http.connection.timeout", 120000);
		httpclient.getParams().setParameter("http.socket.timeout", 120000);

		HttpPost httppost = new HttpPost(url);
		httppost.setHeader("Content-Type", "application/json; charset=UTF-8");
		httppost.setHeader("Accept",MediaType.APPLICATION_JSON.toString());

		HttpResponse response = httpclient.execute(httppost);
		String responseEntity =EntityUtils.toString(response.getEntity(), "UTF-8");
		// An empty reply body makes parseObject return null, and the log statement below then
		// throws NullPointerException.
		JSONObject jsonRet = JSONObject.parseObject(responseEntity);
		
		
		System.out.println(
				DateTools.getCurrentOSTime() + " 邮件平台返回参数:" + jsonRet.toString()
			);

		return jsonRet;
	}
}
