/*
 * Handles POST /sendWillEmailMerge. It reads an "objectList" array and, for each element, passes
 * its objectNo to SendWillEmailMergeService using one Transaction shared by all elements. Each
 * service reply is a "code@message" string, split into a per-item entry in the result list. The
 * list is put into the response before the loop, so entries added before an exception stay in the
 * response next to the top-level code and message. The finally block closes the transaction's
 * connection. The main method is a manual client that posts a one-item list to a local URL and
 * prints the reply.
 */
package com.seldetia.dspc.web.controller;

import com.velvora.account.util.StringTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONVAL;
import com.seldetia.dspc.service.SendWillEmailMergeService;
import com.seldetia.dspc.util.BusinessException;
import com.seldetia.dspc.util.JsonUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class SendWillEmailMergeController {
	
	@ResponseBody
	@RequestMapping(value="/sendWillEmailMerge",method=RequestMethod.POST)
	public Map<String,Object> sendWillEmailMerge(HttpServletRequest request,HttpServletResponse response){
		// Parsing happens before the try block, so a malformed body, or a missing objectList in
		// getJSONArray below, throws out of the method instead of producing code "F00000".
		JSONObject jSONObject = new JSONObject(JsonUtils.readJSONString(request));
        Map<String,Object> mapReturn = new HashMap<String, Object>();
        List<Map<String,Object>> result = new ArrayList<>();
        // The list is added by reference, so the items appended in the loop appear in the returned
        // map.
        mapReturn.put("result", result);
        
        Transaction sqlca = null;
        /*从请求提中获取json数组*/
        JSONArray jsonArray = jSONObject.getJSONArray("objectList");
        // An empty array returns early with "F00000", before any connection is opened.
        if(jsonArray.length()<1){
        	System.out.println("sendWillEmailMerge接口传入的参数有误！");
        	mapReturn.put("code", "F00000");
			mapReturn.put("message", "失败,sendWillEmailMerge接口传入的参数有误！");
        	return mapReturn;
        }
        try {
        	/*获取事务*/
    		sqlca = StringTools.getSqlca();
    		/*遍历josnArray*/
	        for(int i=0;i<jsonArray.length();i++){
	        	Map<String,Object> mapItemReturn = new HashMap<>();
	        	String objectNO = "";
	            // An element that is not a JSON object fails this cast and is handled by the
	            // generic catch, which ends processing of the remaining elements.
	            JSONObject itemJson = (JSONObject)jsonArray.get(i);
	            /*遍历itemJson*/
	            for(Iterator iterator = itemJson.keys();iterator.hasNext();){
	            	String key = iterator.next().toString().trim();
	            	/*如果itemJON中的JSONVAL键值不存在，则忽略当前这次循环*/
	            	if(itemJson.get(key) == null) continue;
	            	/*截取itemJON中需要的JSONVAL键值对，并赋值给对应的变量*/
	            	if("objectNo".equals(key)){
	            		String objectNoTmp =  DataConvert.toString(JSONVAL.getString("objectNo", itemJson));
	            		// A value whose text is "null" is treated as absent, so objectNO falls
	            		// back to "".
	            		objectNO = "null".equals(objectNoTmp)?"":objectNoTmp;
	    	        }
	            }
	            SendWillEmailMergeService service = new SendWillEmailMergeService();
	            // The same sqlca is shared by every item, so all service calls run on one
	            // connection.
	            String serviceCodeAndMessage = (String) service.sendWillEmailMerge(sqlca, objectNO);
	            // For example, "S1@done" gives code "S1" and message "done". A reply without '@'
	            // has no second part, and reading index 1 throws; the generic catch then handles
	            // it.
	            String[] serivceSplits = serviceCodeAndMessage.split("@");
	            mapItemReturn.put("objectNo", objectNO);
	            mapItemReturn.put("code", serivceSplits[0]);
	            mapItemReturn.put("message", serivceSplits[1]);
	            result.add(mapItemReturn);
	        }
		}catch(BusinessException e){
			System.out.println(e.getCode()+":"+e.getMessage());
			mapReturn.put("code", e.getCode());
			mapReturn.put("message", e.getMessage());
		}catch (Exception e) {
			e.printStackTrace();
			mapReturn.put("code", "F00000");
			mapReturn.put("message", "调用sendWillEmailMerge接口出错");
		}finally{
			// Runs on every path that opened the transaction; a failure to close is only printed.
			if(sqlca != null){
				try {
					sqlca.conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
        // Serialises the map to JSON text for the log.
        System.out.println("返回："+JSONObject.valueToString(mapReturn));
		return mapReturn;
	}
	
	
	public static void main(String[] args) {
		try {  
			URL connect = new URL("http://localhost:8080/DSPM/sendWillEmailMerge");
            HttpURLConnection conn = (HttpURLConnection) connect.openConnection(); 
            
            conn.setDoOutput(true);  
            conn.setDoInput(true);  
            conn.setRequestMethod("POST");  
            conn.setUseCaches(false);  
            conn.setInstanceFollowRedirects(true);  
            conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");  
            // This call replaces the Content-Type set on the line above, so the request is sent as
            // UTF-8 JSON.
            conn.setRequestProperty("Content-Type","application/json; charset=UTF-8");  
            conn.connect(); 
            
            DataOutputStream out = new DataOutputStream(conn.getOutputStream()); 
            JSONObject jo = new JSONObject();
            JSONArray ja = new JSONArray();
            jo.put("objectList", ja);
            JSONObject jo1 = new JSONObject(),jo2 = new JSONObject();
            jo1.put("objectNo", "RL20170615000053");
            // The array holds one object with an objectNo, matching the shape the handler reads.
            ja.put(jo1);
            
            out.write(jo.toString().getBytes("UTF-8")); //参数写入服务器  
            out.flush();  
            out.close();  
  
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));  
            StringBuffer buffer = new StringBuffer("");  
            String line = "";  
            while ((line = reader.readLine()) != null) {  
                buffer.append(new String(line.getBytes(),"UTF-8"));
            }  
            System.out.println(buffer);
            reader.close();  
            conn.disconnect();
            
        } catch (Exception e) {  
            e.printStackTrace();  
        } 
	}
}
