/*
 * Sends HTTP GET requests whose target, timeouts and charset come from a static map loaded from
 * json-get.properties on the classpath. loadJSONConfig must run before any request method, since
 * every request reads that shared map. Each request builds the URL, applies optional timeouts,
 * reads the body in the configured charset and parses it as a JSON object. A read failure is
 * printed and turned into an empty object.
 */
package com.velvora.impl.szpab.interfaces;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import org.json.JSONObject;

/**
 * @Description Get相关请求
 */

public class JSONGetClient {
	/**
	 * Set only after a full load, so later calls without the force flag return early.
	 */
	private static boolean haveReadConfigFile = false;
	/**
	 * Replaced as a whole by loadJSONConfig, never edited in place.
	 */
	private static HashMap<String,String> config = null;
	
	/**
	 * @Description 不指定前缀的接口请求
	 */
	public static JSONObject request(String query, String servletName) throws Exception{
		// The URL is base plus servlet plus ? plus query: a url of X/, servlet a and query k=v
		// give X/a?k=v. The query is appended as given, with no encoding.
		String url = config.get("url") +servletName+ "?" + query;
		System.out.println("请求：" + url);		
		HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
		
		//连接超时
		String timeout = config.get("ConnectTimeout");
		// Timeouts are in milliseconds and are set only when the value is not blank, so a missing
		// key keeps the connection default, and a non-numeric value throws NumberFormatException.
		if(timeout != null && !"".equals(timeout.trim())) conn.setConnectTimeout(Integer.parseInt(timeout.trim()));
		
		//读取超时
		String readTimeout = config.get("ReadTimeout");
		if(readTimeout != null && !"".equals(readTimeout.trim())) conn.setReadTimeout(Integer.parseInt(readTimeout.trim()));
		
		StringBuffer sb = new StringBuffer();
		BufferedReader in = null;
		String ret = "{}";
		
		// Any error while connecting or reading is printed and leaves ret at {}, so the caller
		// gets an empty JSON object instead of an exception.
		try{
			in = new BufferedReader(new InputStreamReader(conn.getInputStream(), config.get("code")));
			
			String line = null;
			while((line = in.readLine()) != null) sb.append(line);
			in.close();	
						
			ret = sb.toString();
			// The body is URL-decoded before parsing, so a + in the reply becomes a space and %XX
			// sequences are decoded.
			ret = URLDecoder.decode(ret.toString(), config.get("code")) ;
			System.out.println(ret.toString());
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// A body that is not a JSON object makes this constructor throw, and that error reaches
		// the caller.
		return new JSONObject(ret);
	}
	/**
	 * Passes an empty servlet name, so the URL is the configured url, then ?, then the argument.
	 */
	public static JSONObject request(String request) throws Exception{
		return request(request,"");
	}
	
	/**
	 * @Description 指定接口前缀名称后的get请求
	 */
	public static JSONObject request(String query, String servletName, String prefixStr) throws Exception{
		// Every key is read with prefixStr in front: prefix p reads purl, pConnectTimeout,
		// pReadTimeout and pcode. Unlike the two-argument form, this one does not URL-decode the
		// reply.
		String url = config.get(prefixStr+"url") +servletName+ "?" + query;
		System.out.println("请求：" + url);		
		HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
		
		//连接超时
		String timeout = config.get(prefixStr+"ConnectTimeout");
		if(timeout != null && !"".equals(timeout.trim())) conn.setConnectTimeout(Integer.parseInt(timeout.trim()));
		
		//读取超时
		String readTimeout = config.get(prefixStr+"ReadTimeout");
		if(readTimeout != null && !"".equals(readTimeout.trim())) conn.setReadTimeout(Integer.parseInt(readTimeout.trim()));
		
		StringBuffer sb = new StringBuffer();
		BufferedReader in = null;
		String ret = "{}";
		
		try{
			//编码读入返回值
			in = new BufferedReader(new InputStreamReader(conn.getInputStream(), config.get(prefixStr+"code")));
			
			String line = null;
			while((line = in.readLine()) != null) sb.append(line);
			in.close();
			
			ret = sb.toString();
			System.out.println(ret.toString());
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return new JSONObject(ret);
	}
	
	/**
	 * @Description 读配置文件
	 * @param bFlag 强制刷新重读
	 * @throws Exception
	 */
	public static void loadJSONConfig(boolean bFlag) throws Exception{
		// Without bFlag, a second call keeps the map already loaded; passing true forces the file
		// to be read again.
		if(haveReadConfigFile && !bFlag){
			System.out.println("配置已加载，不需重新加载！");
			return;
		}
		
		HashMap<String,String> hmNewConfig = null;		
		Properties ppt = null;
		InputStream in = null;
		try{
			hmNewConfig = new HashMap<String,String>();
			System.out.println(JSONGetClient.class.getClassLoader().getResource(""));
			in = JSONGetClient.class.getClassLoader().getResourceAsStream("json-get.properties");
			ppt = new Properties();		
			ppt.load(in);	
		}catch(IOException e){
			System.out.println("Error: Read json-client.properties file failed!!!");
			e.printStackTrace();
		}finally{
			if(in != null) in.close();
		}
		
		// Each property is copied into a fresh map before it is published, so a reload never mixes
		// old and new keys in one map.
		Set<Object> keys = ppt.keySet();
		for(Iterator<Object> iterator = keys.iterator(); iterator.hasNext();){
			String key = (String)iterator.next();
			String value = (String)ppt.get(key);
			System.out.println("Now Loading "+key+"-"+value+"!!!");
			hmNewConfig.put(key, value);
		}
		// The shared map is swapped before the loaded flag is set, so the flag is raised only once
		// a map is in place.
		config = hmNewConfig;
		
		haveReadConfigFile = true;	
	}
}
