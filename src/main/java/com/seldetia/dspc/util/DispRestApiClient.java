/*
 * Sends JSON requests over HTTP with Spring's RestTemplate and parses each response body into a
 * net.sf.json JSONObject. doPost sends paramJSON as the JSON request body. doGet turns each
 * top-level entry of paramJSON into a query parameter and sends a bodiless request with a JSON
 * content type. Each call builds its own RestTemplate and shares no state, prints the request and
 * response to stdout, and returns null when the request or parse fails. main and test are hand-run
 * calls against fixed endpoints.
 */
package com.seldetia.dspc.util;

import net.sf.json.JSONObject;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * @info Disp RestApi Client
 */
public class DispRestApiClient {
	/**
	 * POST请求
	 * @param url
	 * @param paramJSON
	 * @return
	 */
	public JSONObject doPost(String url, JSONObject paramJSON) {
		String enString = "";
		JSONObject returnJSON = null;
		try {
			
			HttpHeaders headers = new HttpHeaders();
			headers.setContentType(MediaType.APPLICATION_JSON);
			// 发送请求
			HttpEntity<JSONObject> formEntity = new HttpEntity<JSONObject>(paramJSON, headers);
			RestTemplate restTemplate = new RestTemplate();
			try {
				// The body is read as plain text and parsed afterwards, so a non-JSON response
				// throws inside this inner try and leaves returnJSON null.
				enString = restTemplate.postForObject(url, formEntity, String.class);
				returnJSON = JSONObject.fromObject(enString);
                
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
		} catch (Exception e) {
		}finally{
			// Runs whether or not the request succeeded; a null paramJSON throws
			// NullPointerException here and escapes the method.
			System.out.println("请求参数：[" + paramJSON.toString() + "]");
			System.out.println("响应参数：[" + returnJSON + "]");
		}
		
		
		return returnJSON;
	}

	/**
	 * GET请求
	 * @param url
	 * @param paramJSON
	 * @return
	 */
	public JSONObject doGet(String url, JSONObject paramJSON) {
		String enString = "";
		JSONObject returnJSON = null;
		try {
			
			HttpHeaders headers = new HttpHeaders();
			headers.setContentType(MediaType.APPLICATION_JSON);
			// 发送请求
			UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(url);
			// Each key becomes one query parameter, e.g. {"id":5,"type":"a"} adds ?id=5&type=a to
			// url, in the order the key set iterates.
			for (Object key : paramJSON.keySet()) {
				builder.queryParam(String.valueOf(key), paramJSON.get(key));
			}
			HttpEntity<JSONObject> formEntity = new HttpEntity<JSONObject>(headers);
			RestTemplate restTemplate = new RestTemplate();
			try {
				// encode() percent-encodes the assembled components once, so callers pass raw
				// values; an already-encoded value is encoded again, e.g. %20 becomes %2520.
				enString = restTemplate.exchange(builder.build().encode().toUri(), HttpMethod.GET, formEntity, String.class).getBody();
				returnJSON = JSONObject.fromObject(enString);
                               
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
		} catch (Exception e) {
		}finally{
			System.out.println("请求参数：[" + paramJSON.toString() + "]");
			System.out.println("响应参数：[" + returnJSON + "]");
		}
		
		
		return returnJSON;
	}
	public static void main(String[] args) throws Exception {
		JSONObject paramJSON = new JSONObject();
		
		// An empty paramJSON sends the GET with no query string.
		new DispRestApiClient().doGet("http://service.example/disp/appUsers", paramJSON);
		
		
	}

	public static void test() {
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		// 发送请求
		HttpEntity<String> formEntity = new HttpEntity<String>("", headers);
		RestTemplate restTemplate = new RestTemplate();
		// Posts an empty string body with a JSON content type and prints the raw reply; unlike
		// doPost, any exception reaches the caller.
		String result = restTemplate.postForObject("http://service.example/disp/imageReUpload", formEntity,
				String.class);
		System.out.println(result);
	}
}
