/*
 * Posts a JSON string to a DSPS endpoint over HTTP and parses the reply. The base URL is read from
 * a properties file on each call, and the service name is appended to it. Any exception is caught
 * and printed. The method then returns whatever reply object was parsed by that point, which is
 * null if the failure came before parsing.
 */
package com.velvora.app.Score;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

import org.json.JSONObject;

public class DSPSServer {
	/**
	 * 连接DSPS,返回结果给外部调用结果
	 * 
	 * @param uri
	 * @param requestpackage
	 * @return 返回json包
	 * @throws IOException
	 */
	public static JSONObject callDSPS(String uri,String requestpackage) throws IOException{
		String dsps_url = null;
		URL url = null;
		HttpURLConnection conn = null;
		OutputStream out =null;
		BufferedReader in =null;
		JSONObject jObject = null;
		
		try {
			Properties p = new Properties();
			p.load(new FileInputStream("/wls/appsystem/dsfapp/DSPM_TASK/BatchShell/etc/sendMasage.properties"));
			// If DSPS_URL is absent, trim throws, the catch prints the trace, and null is
			// returned.
			dsps_url = p.getProperty("DSPS_URL").trim()+ "";
			System.out.println("调试开始:"+dsps_url);
			//初始化连接url
			url = new URL(dsps_url+uri);
			//打开连接
			conn = (HttpURLConnection) url.openConnection();
			//允许对外写
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/x-javascript;charset=utf-8");
			conn.setRequestProperty("Content-Length", String.valueOf(requestpackage.getBytes("UTF-8").length));
			// 6000 ms, that is 6 seconds, to establish the connection.
			conn.setConnectTimeout(6000);
			out = conn.getOutputStream();
			out.write(requestpackage.getBytes("UTF-8"));
			out.flush();
			out.close();
			System.out.println("开始获得数据");
			in = new BufferedReader(new InputStreamReader(conn.getInputStream(),"UTF-8"));
			// Only the first line of the response body is parsed, so the server must send the JSON
			// on one line.
			jObject = new JSONObject(in.readLine());
			System.out.println("返回信息="+jObject);
			// org.json get throws if RETCODE is missing; jObject is already assigned by then, so
			// the parsed reply is still returned.
			if(jObject.get("RETCODE")!=null&&"SUC000".equals(jObject.get("RETCODE")))
			{
				System.out.println("-----返回成功--------"+jObject.get("RETMSG"));
			}else
			{
				System.out.println("-----返回失败--------"+jObject.get("RETMSG"));
			}
			in.close(); 
			conn.disconnect();
			System.out.println("连接完成");
			
		} catch (Exception e) {
			if (in != null && out != null) {
				out.close();
			}
			if (conn != null) {
				conn.disconnect();
			}
			e.printStackTrace();
			
		}
		return jObject;
	}
}
