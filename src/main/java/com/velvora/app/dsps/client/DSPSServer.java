/*
 * Posts a string body to a microservice whose base URL comes from the MICROSERVICE_URL setting,
 * and returns the first line of the reply parsed as JSON. Each call takes a fresh id from a shared
 * IdWorker, used only to tag the request and reply log lines. The RETCODE check only logs success
 * or failure; the caller receives the parsed object either way, and gets null when the request
 * fails before a reply is parsed.
 */
package com.velvora.app.dsps.client;

import com.velvora.impl.szpab.ei.EnvTools;
import com.seldetia.util.IdWorker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Client that posts requests to the DSPS microservice and returns its JSON reply
 */

public class DSPSServer{
	public static IdWorker idWorker = new IdWorker(1L,1L);
    public DSPSServer() {
    }
    public static JSONObject callDSPS(String pathname,String msgbody )throws IOException {
        // 根据Url地址获取远端微服务
    	HttpURLConnection connection = null;
        OutputStream connectionOutputStream = null;
        BufferedReader connectionReader = null;
        JSONObject callResult = null;
        try {
        	String jszx_url = EnvTools.getProperty("MICROSERVICE_URL");
            System.out.println("调试开始:"+jszx_url);
            String REQUEST_ID=idWorker.getID();
            
            // The base and the path are joined by plain concatenation, so one of them must supply
            // the separating slash.
            URL connection_url = new URL(jszx_url+pathname);
           
            connection = (HttpURLConnection) connection_url.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type","application/x-javascript;charset=utf-8");
            // The length is the UTF-8 byte count, which matches the bytes written below; a
            // character count would differ for Chinese text, since two such characters take six
            // bytes.
            connection.setRequestProperty("Content-Length",String.valueOf(msgbody.getBytes("UTF-8").length));
            connection.setConnectTimeout(6000); 
            connectionOutputStream = connection.getOutputStream();
            connectionOutputStream.write(msgbody.getBytes("UTF-8"));
            connectionOutputStream.flush();
            connectionOutputStream.close();
            System.out.println("开始获得数据："+REQUEST_ID+" "+msgbody);
            connectionReader = new BufferedReader(new InputStreamReader(connection.getInputStream(),"UTF-8"));
            // Only the first line of the reply is read, so the whole JSON object must arrive on a
            // single line.
            callResult =  new JSONObject(connectionReader.readLine());
            System.out.println("返回信息="+REQUEST_ID+" "+callResult);
            // The org.json get method throws when a key is missing, so a reply without RETCODE
            // goes to the catch block, and the object already parsed is still returned.
            if(callResult.get("RETCODE") == null || !"SUC000".equals(callResult.get("RETCODE"))) {
                System.out.println("-----返回失败--------"+callResult.get("RETMSG"));
            }else {
              System.out.println("-----返回成功--------"+callResult.get("RETMSG"));
             }
            connectionReader.close();
            connection.disconnect();
            System.out.println("连接完成");
        }catch(Exception e){
            if(connectionReader != null && connectionOutputStream != null){
            	connectionOutputStream.close();
            }
            if(connection != null){
                connection.disconnect();
            }
            e.printStackTrace();
         }
        return callResult;
    }

}
