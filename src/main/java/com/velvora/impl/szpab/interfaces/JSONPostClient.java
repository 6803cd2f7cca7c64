/*
 * Sends a JSON string over HttpURLConnection to an endpoint whose URL, method, charset, content
 * type and timeouts come from a properties resource, then parses the reply into a JSONObject.
 * loadJSONConfig reads json-post.properties from the classpath into the static config map, which
 * both request overloads read, so it must run before any request or config.get fails on null. The
 * one-argument request uses plain keys such as url and method, while the three-argument one
 * prefixes every key with a caller-supplied string and appends a path to the URL.
 */
package com.velvora.impl.szpab.interfaces;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import org.json.JSONObject;

public class JSONPostClient {

	/**
	 * Set after the first pass of loadJSONConfig; while true, later calls skip reloading unless
	 * forced.
	 */
	private static boolean haveReadConfigFile = false;
	private static HashMap<String,String> config=null;
	
	public static JSONObject request(String jsonString) throws Exception {

		String urlString=config.get("url");
		System.out.println(urlString);
		
		URL url = new URL(urlString);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setDoOutput(true);// HTTP POST method
		conn.setRequestMethod(config.get("method"));
		conn.setRequestProperty("Accept-Charset",config.get("code"));

		// application/json表示JSON格式
		// text/html表示HTML格式
		conn.setRequestProperty("Content-Type",config.get("ContentType"));
		conn.setRequestProperty("Content-Length", String.valueOf(jsonString.length()));

		// http connect timeout
		String Timeout = config.get("ConnectTimeout").trim();
		if (Timeout != null && !"".equals(Timeout)) {
			conn.setConnectTimeout(Integer.parseInt(Timeout));
		}

		// http read timeout
		Timeout = config.get("ReadTimeout").trim();
		if (Timeout != null && !"".equals(Timeout)) {
			conn.setReadTimeout(Integer.parseInt(Timeout));
		}

		OutputStream outs = null;
		OutputStreamWriter writer = null;
		//初始化response
		String response_content = "{}";
		// Any failure while writing the body or reading the reply is printed and swallowed, so the
		// method then parses the initial "{}" and returns an empty JSONObject.
		try {	
			outs = conn.getOutputStream();
			writer = new OutputStreamWriter(outs);
			writer.write(jsonString.toString());
			writer.flush();
			writer.close();
			// 接收返回信息,获取发送请求后的反馈消息
			StringBuffer strBufferRetMsg = new StringBuffer();
			BufferedReader reader = null;
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream(),config.get("code")));
            String strRead = "";
			// Lines are joined with no separator, then the whole text is URL-decoded with the
			// configured charset, so a '+' in the reply becomes a space before parsing.
			while ((strRead = reader.readLine()) != null) {
				strBufferRetMsg.append(strRead);
			}
			reader.close();
			response_content = URLDecoder.decode(strBufferRetMsg.toString(), config.get("code"));	
			System.out.println(response_content.toString());
	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A reply that is not valid JSON makes this constructor throw JSONException to the caller.
		return new JSONObject(response_content);
		
	}	

	public static JSONObject request(String jsonString, String wsdl, String key) throws Exception {
		System.out.println("---->>1:"+jsonString);
		System.out.println("---->>2:"+wsdl);
		System.out.println("---->>3:"+key);
		// All settings for this call are looked up under key-prefixed names, e.g. key "abc" reads
		// abcurl, abcmethod and abccode, and the URL is the abcurl value followed by wsdl.
		String urlString=config.get(key+"url")+wsdl;
		System.out.println(urlString);
		
		URL url = new URL(urlString);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setDoOutput(true);// HTTP POST method
		conn.setRequestMethod(config.get(key+"method"));
		conn.setRequestProperty("Accept-Charset",config.get(key+"code"));

		// application/json表示JSON格式
		// text/html表示HTML格式
		conn.setRequestProperty("Content-Type",config.get(key+"ContentType"));
		conn.setRequestProperty("Content-Length", String.valueOf(jsonString.getBytes().length));

		// http connect timeout
		String iConnectTimeout = config.get(key+"ConnectTimeout").trim();
		if (iConnectTimeout != null && !"".equals(iConnectTimeout)) {
			conn.setConnectTimeout(Integer.parseInt(iConnectTimeout));
		}

		// http read timeout
		String iReadTimeout = config.get(key+"ReadTimeout").trim();
		if (iReadTimeout != null && !"".equals(iReadTimeout)) {
			conn.setReadTimeout(Integer.parseInt(iReadTimeout));
		}

		OutputStream outs = null;
		OutputStreamWriter writer = null;
		//初始化response
		String response_content = "{}";
		try {	
			outs = conn.getOutputStream();
			writer = new OutputStreamWriter(outs);
			writer.write(jsonString.toString());
			writer.flush();
			writer.close();
			// 接收返回信息,获取发送请求后的反馈消息
			StringBuffer strBufferRetMsg = new StringBuffer();
			BufferedReader reader = null;
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream(),config.get(key+"code")));
            String strRead = "";
			while ((strRead = reader.readLine()) != null) {
				strBufferRetMsg.append(strRead);
			}
			reader.close();
			response_content = URLDecoder.decode(strBufferRetMsg.toString(), config.get(key+"code"));	
			System.out.println(response_content.toString());
	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return new JSONObject(response_content);
		
	}
	//加载初始化配置文件
	public static void loadJSONConfig(boolean bforce) throws Exception {

		// Loads when nothing has been read yet or when bforce is true; a load builds a fresh map
		// and replaces config in one assignment at the end.
		if (!haveReadConfigFile||bforce) {
			HashMap<String,String> configMap = new HashMap<String,String>();
			
			Properties props = null;
			
			InputStream is = null;

			try {
				// 这里直接使用了硬编码，如果想有另一种属性文件，请指出,用JNDI或JMX，此处不再考虑。
				System.out.println(JSONPostClient.class.getClassLoader().getResource(""));
				is = JSONPostClient.class.getClassLoader().getResourceAsStream("json-post.properties");
				props = new Properties();
				props.load(is);
			} catch (IOException e) {
				System.out.println("Error: Read json-client.properties file failed!!!");
				e.printStackTrace();
			} finally {
				if (is != null) {
					is.close();
				}
			}

			Iterator<Object> it = props.keySet().iterator();

			while (it.hasNext()) {
				String key = (String) it.next();
				String value = (String) props.get(key);
				System.out.println("Now Loading "+key+"-"+value+"!!!");
				
				configMap.put(key, value);
			}

			config = configMap;

			haveReadConfigFile = true;
		} else {
			 System.out.println("配置已加载，不需重新加载！");
		}
		
	}
	
}
