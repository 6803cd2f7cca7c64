/*
 * Relays a JSON request to a microservice. doPost reads the whole body, takes its parameters
 * object, posts it to a fixed service path through CallMicroServiceUtils and writes the returned
 * JSON as the response text. getRequestJson and getJSONObject turn the body into a JSONObject and
 * fall back to an empty object on any failure. doGet only echoes the context path.
 */
package com.seldetia.dspc.web.controller;

import com.seldetia.util.CallMicroServiceUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping("/WebRobotRedirect")
public class WebRobotRedirectController extends HttpServlet {
	private static final long serialVersionUID = 1L;

	/**请求内容key：url*/
	public static final String URL_KEY = "url";
	
	/**请求内容key：parameters,关键字*/
	public static final String PARAMETERS_KEY = "parameters";

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		response.getWriter().append("Served at: ").append(request.getContextPath());
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	@Override
	@RequestMapping(value="/WebRobotRedirect",method=RequestMethod.POST)
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		try {
			response.setCharacterEncoding("utf-8");
			// If the body is not JSON or has no parameters object, getJSONObject throws; the catch
			// prints the error and the response is left without a body.
			JSONObject jsonResult = CallMicroServiceUtils.doPost(getRequestJson(request).getJSONObject(PARAMETERS_KEY),"/bigdataaccessservice/api/BigDataAccessService/get.do");
			
			System.out.println(jsonResult);
			response.getWriter().append(jsonResult.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取请求中的json信息，如果失败则返回空对象
	 * 
	 * @param request
	 * @return reqJson
	 */
	public static JSONObject getRequestJson(HttpServletRequest request) {
		JSONObject reqJson = new JSONObject();
		BufferedInputStream bis = null;
		try {
			request.setCharacterEncoding("utf-8");
			bis = new BufferedInputStream(request.getInputStream());
			byte[] temp = new byte[1024];
			int bytesRead = bis.read(temp);
			// Bytes are gathered in 1024-byte chunks and decoded only after all of them are read,
			// so a multi-byte UTF-8 character split across two reads still decodes correctly.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			while (bytesRead != -1) {
				bos.write(temp, 0, bytesRead);
				bytesRead = bis.read(temp);
			}
			String str = new String(bos.toByteArray(), "utf-8");
			System.out.println(str);
			reqJson = getJSONObject(str);
		} catch (Exception e) {
			e.printStackTrace();
			if (null != bis) {
				try {
					bis.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
		return reqJson;
	}
	
	/**
	 * 请求字符串转为Json对象
	 * 
	 * @param str
	 * @return JSONObject
	 */
	public static JSONObject getJSONObject(String str) {
		try {
			return new JSONObject(str);
		} catch (Exception e) {
			e.printStackTrace();
			
			// A blank or malformed body ends up here, and the empty object lets callers go on
			// without a null check.
			return new JSONObject();
		}
	}

}
