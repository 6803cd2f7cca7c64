/*
 * Builds a flat JSON query from a borrower and up to five contacts, posts it to a service whose
 * base address is the TD_URL property, and returns the reply parsed with fastjson. getTongDunInfo
 * and getTongDunInfoHandle build identical bodies and differ only in the endpoint path. Each call
 * creates its own HTTP client and closes it in finally. Contact relation codes are translated
 * through getTongDunRelationship before being put into the body.
 */
package com.velvora.impl.szpab.interfaces;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.velvora.impl.szpab.ei.EnvTools;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.springframework.http.MediaType;

public class HttpPostClient {



	/**
	 * 同盾入参
	 * 调用同盾系统接口相关
	 * @throws Exception 
	 * 
	 */
	public static JSONObject getTongDunInfo(String sSerialNo,String sSearch_type,String strophe,String sAccountname,String sIdnumber,
			String sAccountmobile,String sContact1Name,String sContact1IdNumber,String sContact1Mobile,String organization,String sCusEmail,String sQQno,
			String sContact2Name,String sContact3Name,String sContact4Name,String sContact5Name,String sContact2Mobile,String sContact3Mobile,
			String sContact4Mobile,String sContact5Mobile,String sRelationCode2,String sRelationCode3,String sRelationCode4,String sRelationCode5) throws Exception{

		// Every argument is stored under a fixed snake_case key, so a null argument is placed in
		// the map as null rather than being left out.
		JSONObject httpParam = new JSONObject();
		String err_msg ="";
		httpParam.put("order_number", sSerialNo);
		httpParam.put("event_id", "loan_professional_web");
		httpParam.put("is_cross_loan", "true"); //先默认成true
		httpParam.put("search_type", sSearch_type);
		httpParam.put("trigger", strophe);
		httpParam.put("account_name", sAccountname);
		
		httpParam.put("id_number", sIdnumber);
		httpParam.put("contact1_name", sContact1Name);
		httpParam.put("contact1_id_number", sContact1IdNumber);
        httpParam.put("contact1_mobile", sContact1Mobile);
	    // Contact 1 has no relation-code parameter; its relation is fixed to spouse, while
	    // contacts 2 to 5 take theirs from the matching sRelationCode argument.
	    httpParam.put("contact1_relation","spouse");
	    httpParam.put("contact2_name", sContact2Name);
	    httpParam.put("contact2_mobile", sContact2Mobile);
	    // A code with no mapping becomes an empty string, not null, so the key is still sent.
	    httpParam.put("contact2_relation", getTongDunRelationship(sRelationCode2));
	    httpParam.put("contact3_name", sContact3Name);
	    httpParam.put("contact3_mobile", sContact3Mobile);
	    httpParam.put("contact3_relation", getTongDunRelationship(sRelationCode3));
	    httpParam.put("contact4_name", sContact4Name);
	    httpParam.put("contact4_mobile", sContact4Mobile);
	    httpParam.put("contact4_relation", getTongDunRelationship(sRelationCode4));
	    httpParam.put("contact5_name", sContact5Name);
	    httpParam.put("contact5_mobile", sContact5Mobile);
	    httpParam.put("contact5_relation", getTongDunRelationship(sRelationCode5));

		httpParam.put("account_mobile", sAccountmobile);
		
	    httpParam.put("organization", organization);
		httpParam.put("account_email", sCusEmail);
		httpParam.put("qq_number", sQQno);
		System.out.println("TongDun\u7459\ufe40\u5f42\u7487\u950b\u7730\u93b6\u30e6\u6783:"+httpParam.toString());
	    
		CloseableHttpClient httpclient = HttpClients.createDefault();
		// TD_URL is joined to the path with no separator, so it must end with one: a base of X/
		// gives X/api/TongdunServer/search.do.
		String tongdun_url = EnvTools.getProperty("TD_URL");
		String url = tongdun_url+"api/TongdunServer/search.do";
		HttpPost httpost = new HttpPost(url);
	    HttpEntity entity;
	    String responseContent = null;
	    try {
	    	// The header declares UTF-8 and the entity is encoded as UTF-8, so Chinese names and
	    	// text arrive as the charset the header states.
	    	httpost.setHeader("Content-Type", "application/json; charset=UTF-8");
	    	httpost.setHeader("Accept", MediaType.APPLICATION_JSON.toString());
             httpost.setEntity(new StringEntity(httpParam.toString(), "UTF-8"));
             StringEntity params = new StringEntity(httpParam.toString());
             CloseableHttpResponse response = httpclient.execute(httpost);
             entity = response.getEntity();
             // The whole reply body is read as UTF-8 text whatever the response headers say.
             responseContent = EntityUtils.toString(entity, "UTF-8");
             System.out.println("RESPONSE MSG:"+responseContent);
         } catch (Exception e) {
             // Any failure in sending or reading, including an IOException, is rethrown unchecked
             // with the original exception as its cause.
             throw new RuntimeException(e);
         } finally {
             // Closing here releases the per-call client on both the success and the failure path.
             httpclient.close();
         }
		// The reply must be a JSON object; its text is parsed only after the client is closed.
		return JSON.parseObject(responseContent);
	}
	
	/**
	 * 
	 * 同盾入参（当日查询）
	 * 调用同盾系统接口相关
	 * @throws Exception 
	 * 
	 */
	public static JSONObject getTongDunInfoHandle(String sSerialNo,String sSearch_type,String strophe,String sAccountname,String sIdnumber,
			String sAccountmobile,String sContact1Name,String sContact1IdNumber,String sContact1Mobile,String organization,String sCusEmail,String sQQno,
			String sContact2Name,String sContact3Name,String sContact4Name,String sContact5Name,String sContact2Mobile,String sContact3Mobile,
			String sContact4Mobile,String sContact5Mobile,String sRelationCode2,String sRelationCode3,String sRelationCode4,String sRelationCode5) throws Exception{

		// The body is the same as in getTongDunInfo; only the endpoint below differs.
		JSONObject httpParam = new JSONObject();
		String err_msg ="";
		httpParam.put("order_number", sSerialNo);
		httpParam.put("event_id", "loan_professional_web");
		httpParam.put("is_cross_loan", "true"); //先默认成true
		httpParam.put("search_type", sSearch_type);
		httpParam.put("trigger", strophe);
		httpParam.put("account_name", sAccountname);
		
		httpParam.put("id_number", sIdnumber);
		httpParam.put("contact1_name", sContact1Name);
		httpParam.put("contact1_id_number", sContact1IdNumber);
        httpParam.put("contact1_mobile", sContact1Mobile);
	    httpParam.put("contact1_relation","spouse");
	    httpParam.put("contact2_name", sContact2Name);
	    httpParam.put("contact2_mobile", sContact2Mobile);
	    httpParam.put("contact2_relation", getTongDunRelationship(sRelationCode2));
	    httpParam.put("contact3_name", sContact3Name);
	    httpParam.put("contact3_mobile", sContact3Mobile);
	    httpParam.put("contact3_relation", getTongDunRelationship(sRelationCode3));
	    httpParam.put("contact4_name", sContact4Name);
	    httpParam.put("contact4_mobile", sContact4Mobile);
	    httpParam.put("contact4_relation", getTongDunRelationship(sRelationCode4));
	    httpParam.put("contact5_name", sContact5Name);
	    httpParam.put("contact5_mobile", sContact5Mobile);
	    httpParam.put("contact5_relation", getTongDunRelationship(sRelationCode5));

		httpParam.put("account_mobile", sAccountmobile);
		
	    httpParam.put("organization", organization);
		httpParam.put("account_email", sCusEmail);
		httpParam.put("qq_number", sQQno);
		System.out.println("TongDun\u7459\ufe40\u5f42\u7487\u950b\u7730\u93b6\u30e6\u6783:"+httpParam.toString());
	    
		CloseableHttpClient httpclient = HttpClients.createDefault();
		String tongdun_url = EnvTools.getProperty("TD_URL");
		// Uses search_now_day.do instead of search.do on the same TD_URL base.
		String url = tongdun_url+"api/TongdunServer/search_now_day.do";
		HttpPost httpost = new HttpPost(url);
	    HttpEntity entity;
	    String responseContent = null;
	    try {
	    	httpost.setHeader("Content-Type", "application/json; charset=UTF-8");
	    	httpost.setHeader("Accept", MediaType.APPLICATION_JSON.toString());
             httpost.setEntity(new StringEntity(httpParam.toString(), "UTF-8"));
             StringEntity params = new StringEntity(httpParam.toString());
             CloseableHttpResponse response = httpclient.execute(httpost);
             entity = response.getEntity();
             responseContent = EntityUtils.toString(entity, "UTF-8");
             System.out.println("RESPONSE MSG:"+responseContent);
         } catch (Exception e) {
             throw new RuntimeException(e);
         } finally {
             httpclient.close();
         }
		return JSON.parseObject(responseContent);
	}
	
	
	/**
	 * 
	 *根据柜面联系人关系查询同盾关系码
	 * @throws Exception 
	 */
	private static String getTongDunRelationship(String sRelationCode2) throws Exception {
		// Maps a counter relation code to a relation word: 0304 gives child, 0310 or 0302 gives
		// other_relative, 1 friend, 3 coworker, 0 or 2 others. Any other value, null included,
		// falls through to an empty string because each test calls equals on the literal.
		String sRelationCode = "";
		// Codes are compared as exact strings, so 304 without the leading zero gives an empty
		// result, not child.
		if("0304".equals(sRelationCode2)){
			sRelationCode = "child";//子女
		}else if("0310".equals(sRelationCode2) || "0302".equals(sRelationCode2) ){
			sRelationCode = "other_relative";//亲属
		}else if("1".equals(sRelationCode2)){
			sRelationCode = "friend";//朋友
	    }else if("3".equals(sRelationCode2)){
	    	sRelationCode = "coworker";//同事
	    }else if("0".equals(sRelationCode2) || "2".equals(sRelationCode2) ){
         	sRelationCode = "others";//其他
        }else{
         	sRelationCode = "";//未知
        }
		return sRelationCode;
	}

	
	
}
