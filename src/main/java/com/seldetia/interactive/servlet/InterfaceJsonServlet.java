/*
 * A generic HTTP entry point that hands the whole JSON request body to JSONServiceFacede.doService
 * and writes the returned JSON back as UTF-8. Unlike the distribution servlet, it does not
 * URL-decode the body and does no TransID routing. Request and response are printed to standard
 * output, with the request cut to its first 1024 characters.
 */
package com.seldetia.interactive.servlet;

import com.velvora.account.util.DateTools;
import com.velvora.impl.szpab.interfaces.JSONServiceFacede;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONObject;

public class InterfaceJsonServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private static Log log = LogFactory.getLog(InterfaceJsonServlet.class);
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doPost(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// Parsing happens outside the try, so a malformed or empty body escapes as org.json's
		// unchecked exception rather than a ServletException.
		JSONObject json = new JSONObject(readJSONString(request));
		JSONServiceFacede api = new JSONServiceFacede();
		try {
				String currentSplit = DateTools.getCurrentOSSTime();
				// Logging is capped: a 3000-character request prints only characters 0 to 1023.
				if(json.toString().length()>1024)
					System.out.println(currentSplit + " 处理请求开始，请求内容:" + json.toString().substring(0,1024)); 
				else
					System.out.println(currentSplit + " 处理请求开始，请求内容:" + json.toString());
				JSONObject re = api.doService(json);
				writeJSONString(response, re);
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServletException(e);
		}
	}

	/**
	 * 读取请求对象
	 * @param request HttpServletRequest
	 * @return 请求内容
	 */
	public static String readJSONString(HttpServletRequest request) {

		// Lines are concatenated without newlines. On a read failure the method returns "", since
		// parameters is set only after the whole body has been read.
		StringBuffer json = new StringBuffer();
		String line = null;
		String parameters="";
		
			try {
				request.setCharacterEncoding("UTF-8");
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						request.getInputStream(),"UTF-8"));
				while ((line = reader.readLine()) != null) {
					json.append(line);
				}
				reader.close();
				parameters = json.toString();
				if(parameters.length()>1024)
				System.out.println(parameters.toString().substring(0, 1024));
				else
					System.out.println(parameters.toString());
				
				json = null;
			} catch (Exception e) {
				System.out.println(e.toString());
				return parameters;
			} 
		return  parameters;
	}

	/**
	 * 响应交易对象
	 * @param response HttpServletResponse
	 * @param object JSONObject
	 * @throws ServletException
	 * @throws IOException
	 */
	public static void writeJSONString(HttpServletResponse response, JSONObject object)
			throws ServletException, IOException {
		
		// The full response is printed untruncated, then sent as UTF-8, and the stream is closed,
		// so nothing can be written after this call.
		String currentSplit = DateTools.getCurrentOSSTime();
		System.out.println(currentSplit + "返回给信贷移动办公端的参数："+object.toString());
		OutputStream out = response.getOutputStream();
		out.write((object.toString().getBytes("UTF-8")));
		out.flush();
		out.close();
	}

	
	
}
