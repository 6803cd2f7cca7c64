/*
 * Posts inputParam as a UTF-8 body to url with 300-second connect and read timeouts, and returns
 * the reply, URL-decoded, as a json-lib JSONObject. It returns null both for an empty URL and for
 * any failure, which is only printed. main sends one fixed sample request.
 */
package com.velvora.app.TimerTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;

import net.sf.json.JSONObject;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class HttpClientUtils {

    public JSONObject doPost(String url, String inputParam) {

        // An empty URL returns null without creating a client.
        if("".equals(url)){return null;}
        // 创建客户端连接对象
        HttpClient httpClient = new DefaultHttpClient();
        // 请求超时
        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 300000);
        // 读取超时 (单位毫秒)
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 300000);
        // 请求方式
        HttpPost httpPost = new HttpPost(url);
        StringBuffer jsonstr = new StringBuffer();
        InputStream is = null;
        BufferedReader br = null;
        JSONObject jb = null;
        try {
            // 参数编码为UTF-8
            httpPost.setEntity(new StringEntity(inputParam, "UTF-8"));
            // 发送请求
            HttpResponse response = httpClient.execute(httpPost);
            is = response.getEntity().getContent();
            br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String inputLine = null;
            while ((inputLine = br.readLine()) != null) {
                jsonstr.append(inputLine);
            }
            // The joined lines are URL-decoded before parsing, so %XX escapes become characters
            // and '+' becomes a space.
            jb = JSONObject.fromObject(URLDecoder.decode(jsonstr.toString(),"UTF-8"));

        } catch (Exception e) {
            // Failures are swallowed here; jb stays null and that null is the return value.
            e.printStackTrace();
        }
        // Logged after the try on both paths; String.valueOf prints "null" when no object was
        // parsed.
        System.out.println("请求参数："+inputParam.toString());
        System.out.println("响应参数："+String.valueOf(jb));
        return jb;
    }
    
    public static void main(String[] args) {
		HttpClientUtils h = new HttpClientUtils();
		String url="http://dispatch.example:30069/DSPC/productConfirm";
		String inpt="{\"ProductID\":\"1010010\",\"Agree\":\"1\",\"ApplySerialNO\":\"RL20150331000010\"}";
		h.doPost(url, inpt);
	}
}
