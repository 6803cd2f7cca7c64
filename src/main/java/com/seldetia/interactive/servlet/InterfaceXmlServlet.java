/*
 * Serves an XML interface over HTTP in GBK. The request body is read and URL-decoded, turned into
 * a JSONObject with org.json's XML helper, and passed to JSONXmlServiceFacede.doXmlService. The
 * JSON it returns is turned back into XML behind a GBK declaration and written out as GBK bytes.
 * GET and POST take the same path, and any failure reaches the container as a ServletException.
 */
package com.seldetia.interactive.servlet;

import com.velvora.impl.szpab.interfaces.JSONXmlServiceFacede;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLDecoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONObject;
import org.json.XML;

/*****
 *  XML格式的接口服务
 */
public class InterfaceXmlServlet  extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private static Log log = LogFactory.getLog(InterfaceXmlServlet.class);

	
	/**
	 * GET is handled exactly like POST, so a body sent with GET is still read.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
		doPost(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			String xmlStr = readXmlString(request);
			System.out.println("处理请求开始，请求内容:"+xmlStr);
			// An empty string from readXmlString still reaches the converter here; whatever it
			// yields goes on to the facade, and whatever it throws goes to the catch.
			JSONObject json = XML.toJSONObject(xmlStr);
			JSONObject reJson = new JSONXmlServiceFacede().doXmlService(json);
			// XML.toString with no tag name writes the object's keys as sibling elements, so the
			// facade's JSON shape decides the root of the reply.
			String reXml = "<?xml version=\"1.0\" encoding=\"GBK\"?>"+XML.toString(reJson);
			writeXmlString(response, reXml);
			System.out.println("处理请求完毕，返回内容:"+reXml);
		} catch (Exception e) {
			e.printStackTrace();
			// No XML error body is written; the container decides what the caller sees.
			throw new ServletException(e);
		}
	}

	public static void writeXmlString(HttpServletResponse response, String resultStr) throws ServletException,
			IOException {
		OutputStream out = response.getOutputStream();
		// The bytes must be GBK to match the declaration added in doPost.
		out.write(resultStr.getBytes("GBK"));
		out.flush();
		out.close();
	}

	/***
	 * 读取XML格式数据
	 */
	public static String readXmlString(HttpServletRequest req) {
		StringBuffer sb = new StringBuffer();
		String xmlStr = "";
		BufferedReader br = null;
		try {
			req.setCharacterEncoding("GBK");
			br = new BufferedReader(new InputStreamReader(req.getInputStream(), "GBK"));
			String temp;
			// readLine strips line terminators, so a multi-line body is joined with nothing
			// between its lines.
			while ((temp = br.readLine()) != null) {
				sb.append(temp);
			}
			br.close();
			// URL-decoding turns '+' into a space and '%xx' escapes into GBK bytes; any failure
			// leaves xmlStr as "".
			xmlStr = URLDecoder.decode(sb.toString(), "GBK");
			System.out.println(xmlStr.toString());
		} catch (Exception ignored) {
			System.out.println(ignored.toString());
		}
		return xmlStr;
	}


}
