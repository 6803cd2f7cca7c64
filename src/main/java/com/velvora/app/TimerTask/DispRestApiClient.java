/*
 * Sends JSON requests with a new RestTemplate per call and turns each response body into a
 * JSONObject. Every request method logs the request and the response to standard output. Any
 * failure is caught and printed, and the method returns null. bankeDoPost also rewrites the URL
 * for channel "0" before posting.
 */
package com.velvora.app.TimerTask;

import net.sf.json.JSONObject;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class DispRestApiClient {

	/**
	 * 发送post请求
	 */
	public JSONObject doPost(String path, String data) {
		String response = "";
		JSONObject jsonObj = null;
		try {
			// 创建 HttpHeaders 对象
			HttpHeaders headers = new HttpHeaders();
			headers.setContentType(MediaType.APPLICATION_JSON);
			JSONObject member = JSONObject.fromObject(data);
			HttpEntity<JSONObject> entity = new HttpEntity<JSONObject>(member, headers);
			// The string body is sent as JSON; if the body is not a JSON object, fromObject throws
			// and the method returns null, though the raw response is still logged below.
			response = new RestTemplate().postForObject(path, entity, String.class);
			jsonObj = JSONObject.fromObject(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("请求参数：[" + data + "]");
		System.out.println("响应参数：[" + response + "]");
		return jsonObj;

	}

	/**
	 * 发送get请求
	 */
	public JSONObject doGet(String url, JSONObject parameters) {
		String response = "";
		JSONObject jsonObj = null;
		try {
			// 创建 HttpHeaders 对象
			HttpHeaders headers = new HttpHeaders();
			headers.setContentType(MediaType.APPLICATION_JSON);
			// The parameters are sent as query parameters and the headers with the request entity.
			UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(url);
			// Each key becomes a query parameter, and encode() percent-encodes the values when the
			// URI is built.
			for (Object key : parameters.keySet()) {
				builder.queryParam(String.valueOf(key), parameters.get(key));
			}
			HttpEntity<JSONObject> entity = new HttpEntity<JSONObject>(headers);
			response = new RestTemplate().exchange(builder.build().encode().toUri(), HttpMethod.GET, entity, String.class).getBody();
			jsonObj = JSONObject.fromObject(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This log line runs outside the try, so parameters must be non-null even though the
		// request itself is caught.
		System.out.println("请求参数：[" + parameters.toString() + "]");
		System.out.println("响应参数：[" + String.valueOf(jsonObj) + "]");
		return jsonObj;
	}
	
	/**
	 * banke渠道发送post请求
	 */
	public JSONObject bankeDoPost(String path, String data, String channelCode, String personalBaseUrl) {
        String response = "";
        JSONObject jsonObj = null;
        try {
        	System.out.println("################开始bankeDoPost:"+path+"###################");
        	if("0".equals(channelCode) && personalBaseUrl != null) {
        		//如果是个人，则重置访问串
        		int index = path.lastIndexOf("/disp/");
        		String sub = path.substring(index + "/disp/".length());
        		path = personalBaseUrl + sub;
        		System.out.println("################个人bankeDoPost:"+path+"###################");
        	}
        	
        	System.out.println("################最终bankeDoPost:"+path+"###################");
            //创建 HttpHeaders 对象
            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);
            JSONObject member = JSONObject.fromObject(data);
            HttpEntity<JSONObject> entity = new HttpEntity<JSONObject>(member, headers);
            response = new RestTemplate().postForObject(path, entity, String.class);
            jsonObj = JSONObject.fromObject(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("bankeDoPost请求参数：[" + data +"] channelCode:["+channelCode+"]");
        System.out.println("bankeDoPost响应参数：[" + response +"]");
        return jsonObj;

    }
	
	/**
	 * Sends a GET with no query parameters to a sample endpoint and discards the parsed result.
	 */
	public static void main(String[] args) throws Exception {
        JSONObject parameters = new JSONObject();
        new DispRestApiClient().doGet("http://api.example/disp/appUsers", parameters);
    }
	/**
	 * Posts an empty string body and prints the raw reply; unlike the instance methods it catches
	 * nothing, so RestTemplate errors propagate.
	 */
	public static void test() {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        String data="";
        HttpEntity<String> entity = new HttpEntity<String>(data, headers);
        String result = new RestTemplate().postForObject("http://api.example/disp/imageReUpload", entity, String.class);
        System.out.println(result);
    }
}
