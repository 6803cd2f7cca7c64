/*
 * Takes JSON requests over HTTP, GET or POST alike, and sends each to a query handler chosen by
 * its TradingCode, writing the handler's JSON reply back. The body is read whole, URL-decoded and
 * parsed, and the code is then compared case-insensitively with three known codes. If a handler
 * throws, a reply with RetCode F00001 is written instead. The static read and write helpers use
 * UTF-8 both ways, and the write helpers close the output stream after their single write.
 */
package com.seldetia.interactive.servlet;

import com.velvora.are.util.DataConvert;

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
import org.json.JSONArray;
import org.json.JSONObject;

public class WechatInterfaceServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private static Log log = LogFactory.getLog(WechatInterfaceServlet.class);

	/**
	 * GET is handled exactly like POST, so the JSON is read from the request body in both cases.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		this.doPost(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		System.out.println("DISP系统请求开始处理...");

		// 将DISP系统传过来的参数串，转为JSON对象
		JSONObject requestJson = new JSONObject(readJSONString(request));
		JSONObject resultJSON = null;
		// 交易代码
		String tradingCode = DataConvert.toString(requestJson.getString("TradingCode"));

		try {
			if ("DSPM00002".equalsIgnoreCase(tradingCode)) {
				// 进度查询
				resultJSON = new ProgressQuery().handel(request, requestJson);
				writeJSONString(response, resultJSON);
			} else if ("DSPM00003".equalsIgnoreCase(tradingCode)) {
				resultJSON = new OverdueQuery().handel(request, requestJson);
				writeJSONString(response, resultJSON);
			} else if ("DSPM00004".equalsIgnoreCase(tradingCode)) {
				resultJSON = new EarningReportQuery().handel(request, requestJson);
				writeJSONString(response, resultJSON);
			} else {
				System.out.println("暂不提供所请求的服务...");
			}
		} catch (Exception e) {
			// resultJSON is non-null here only when a handler returned and the write then failed.
			// In that case the error fields are added to that reply, replacing any RetCode and
			// RetMsg it held.
			if (resultJSON == null) {
				resultJSON = new JSONObject();
			}
			resultJSON.put("RetCode", "F00001");
			resultJSON.put("RetMsg", "系统出现故障,请稍后再查!");
			e.printStackTrace();
			writeJSONString(response, resultJSON);
		}
	}

	/**
	 * Encodes the JSON as UTF-8 bytes and closes the response stream, so it can be used once per
	 * response.
	 */
	public static void writeJSONString(HttpServletResponse response, JSONObject jsonObject) throws ServletException, IOException {
		System.out.println("返回给DISP系统的参数：" + jsonObject.toString());
		OutputStream stream = response.getOutputStream();
		stream.write(jsonObject.toString().getBytes("UTF-8"));
		stream.flush();
		stream.close();
	}

	/**
	 * Works like writeJSONString, but for a top-level JSON array.
	 */
	public static void writeJSONArrayString(HttpServletResponse response, JSONArray jsonArray) throws ServletException, IOException {
		System.out.println("返回给DISP系统的参数：" + jsonArray.toString());
		OutputStream stream = response.getOutputStream();
		stream.write(jsonArray.toString().getBytes("UTF-8"));
		stream.flush();
		stream.close();
	}

	/**
	 * Joins lines without separators, so line breaks in the body are dropped. It then URL-decodes
	 * the whole text, turning + into a space and %XX into characters; for example a%20b becomes a
	 * b. On any exception it returns the empty string.
	 */
	public static String readJSONString(HttpServletRequest request) {
		StringBuffer buffer = new StringBuffer();
		BufferedReader reader = null;
		String str = "";
		try {
			request.setCharacterEncoding("UTF-8"); // 解决中文乱码
			// The bytes are decoded by this UTF-8 reader, whatever encoding the request declares.
			reader = new BufferedReader(new InputStreamReader(request.getInputStream(), "UTF-8"));

			String line;
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
			}
			reader.close();
			str = URLDecoder.decode(buffer.toString(), "UTF-8");
			System.out.println(str.toString());
			return str;
		} catch (Exception e) {
			System.out.println(e.toString());
			return str;
		}
	}
}
