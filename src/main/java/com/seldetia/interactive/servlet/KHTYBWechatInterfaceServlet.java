/*
 * Routes JSON requests by a TransID to query handlers and writes their replies as UTF-8 JSON. A
 * TransID request parameter of GETINFOBYPHONE is answered first, using the phone parameter. Every
 * other request reads the body as JSON and takes TransID from it. That TransID is matched
 * case-insensitively against four handlers, and unknown ids go to JSONServiceFacede. Failures
 * inside dispatch produce an F00001 reply.
 */
package com.seldetia.interactive.servlet;

import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.interfaces.JSONServiceFacede;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLDecoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONArray;
import org.json.JSONObject;

/*****
 *  客户体验部微信公众号调用的接口服务
 */
public class KHTYBWechatInterfaceServlet  extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private static Log log = LogFactory.getLog(KHTYBWechatInterfaceServlet.class);

	
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
		doPost(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		System.out.println("客户体验部微信公众号请求开始处理...");
		JSONObject json = null;
		
		// This reads request parameters (query string or form), not the JSON body used further
		// down.
		String rmb = request.getParameter("TransID");
		
		if (StringUtils.isNotBlank(rmb)){
			if("GETINFOBYPHONE".equals(rmb)){
				JSONObject json_ = new JSONObject();
				//根据手机号码获取用户数据
				QueryInfoByPhone qinbp = new QueryInfoByPhone();
				try {
					json_ = qinbp.handel(request.getParameter("phone"));
					// If handel throws, json_ is still the empty object made above, so the reply
					// holds only RetCode and RetMsg.
					json_.put("red", "000000");
				} catch (Exception e) {
					e.printStackTrace();
					json_.put("RetCode", "F00001");
					json_.put("RetMsg", "系统出现故障,请稍后再查!");
				}
				writeJSONString(response, json_);
				return;
			}
		}
		// Parsing and the TransID lookup sit outside the try, so an empty or malformed body, or
		// one without TransID, is thrown out of doPost instead of getting the F00001 reply.
		JSONObject param = new JSONObject(readJSONString(request));
		String transID = DataConvert.toString(param.getString("TransID"));
		try {
			if ("GETPHONEBYIDNO".equalsIgnoreCase(transID)) {
				json = new QueryCustomerMobile().handel(param);
				writeJSONString(response, json);
			} else if ("GETLOANLIST".equalsIgnoreCase(transID)) {
				json = new QueryLoanList().handel(param);
				writeJSONString(response, json);
			} else if ("GETLOANDETAIL".equalsIgnoreCase(transID)) {
				json = new QueryLoanDetail().handel(param);
				writeJSONString(response, json);
			} else if ("GETSTATUSBYIDNO".equalsIgnoreCase(transID)) {
				json = new QueryLoanProgress().handel(param);
				writeJSONString(response, json);
			}  else {
				System.out.println("暂不提供所请求的服务...");
				try {
					json = new JSONServiceFacede().doService(param,"TransID");
					writeJSONString(response, json);
				} catch (Exception e) {
					e.printStackTrace();
					// Rethrowing lets the outer catch build the error reply.
					throw e;
				}
			}
		} catch (Exception e) {
			// If a handler had already returned a json, its fields are kept and only RetCode and
			// RetMsg are overwritten.
			if (json == null) {
				json = new JSONObject();
			}
			json.put("RetCode", "F00001");
			json.put("RetMsg", "系统出现故障,请稍后再查!");
			e.printStackTrace();
			writeJSONString(response, json);
		}
	}

	public static void writeJSONString(HttpServletResponse response, JSONObject resultJson) throws ServletException,
			IOException {
		System.out.println("返回给客户体验部微信公众号的参数："+resultJson.toString());
		OutputStream out = response.getOutputStream();
		out.write(resultJson.toString().getBytes("UTF-8"));
		out.flush();
		// Closing the stream ends the response, so each request is written once.
		out.close();
	}
	public static void writeJSONArrayString(HttpServletResponse response, JSONArray resultJson) throws ServletException,
	IOException {
		System.out.println("返回给客户体验部微信公众号的参数："+resultJson.toString());
		OutputStream out = response.getOutputStream();
		out.write(resultJson.toString().getBytes("UTF-8"));
		out.flush();
		out.close();
	}

	/***
	 * 读取JSON格式数据
	 */
	public static String readJSONString(HttpServletRequest req) {
		StringBuffer sb = new StringBuffer();
		String xmlStr = "";
		BufferedReader br = null;
		try {
			req.setCharacterEncoding("UTF-8");
			br = new BufferedReader(new InputStreamReader(req.getInputStream(), "UTF-8"));
			String temp;
			while ((temp = br.readLine()) != null) {
				sb.append(temp);
			}
			br.close();
			// Decoding works as in the XML servlet but in UTF-8: '+' becomes a space, and any
			// failure returns "".
			xmlStr = URLDecoder.decode(sb.toString(), "UTF-8");
			System.out.println(xmlStr.toString());
		} catch (Exception ignored) {
			System.out.println(ignored.toString());
		}
		return xmlStr;
	}


}
