/*
 * A single HTTP entry point that reads the request body, URL-decodes it, parses it as JSON and
 * routes it by its TransID field. Four TransID values, compared ignoring case, go to dedicated
 * handler classes that receive the raw request and the parsed JSON. Any other value goes to
 * JSONServiceFacede with "TransID" as the routing key. The JSON the chosen path returns is written
 * back as the whole response body.
 */
package com.seldetia.interactive.servlet;

import com.velvora.impl.szpab.esb.JSONVAL;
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

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONObject;

public class InterfaceDistributionServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private static Log log = LogFactory.getLog(InterfaceDistributionServlet.class);
	/**
	 * GET is served exactly like POST.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doPost(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		System.out.println("开始处理请求...");
		// An unreadable body makes readJSONString return "", which org.json rejects, so the parse
		// error leaves doPost as an unchecked exception.
		JSONObject json = new JSONObject(readJSONString(request));
		JSONObject re = new JSONObject();
		String transID = JSONVAL.getString("TransID", json);
		
		
		if("BLACKLISTCHECK".equalsIgnoreCase(transID)){
			BlackListServlet servlet = new BlackListServlet();
			re=	servlet.handel(request, json);
		}else if ("CHECKUSERINDSPM".equalsIgnoreCase(transID)){
			CheckStockCustomerServlet servlet = new CheckStockCustomerServlet();
			re=servlet.handel(request, json);
		}else if ("PRODUCTPRICE".equalsIgnoreCase(transID)){//产品定价
			ProductPriceServlet servlet = new ProductPriceServlet();
			re=servlet.handel(request, json);
		}else if ("CANCELLSIGN".equalsIgnoreCase(transID)){
			CancelSignServlet servlet = new CancelSignServlet();
			re=servlet.handel(request, json);
		}else {
			// Only this path wraps failures in ServletException; anything thrown by the four
			// dedicated handlers leaves doPost unwrapped.
			try {
				re = new JSONServiceFacede().doService(json, "TransID");
					
			} catch (Exception e) {
				e.printStackTrace();
				throw new ServletException(e);
			}
		}
		System.out.println("返回给外围DSPC系统参数："+re.toString());
		OutputStream out = response.getOutputStream();
		// getBytes() here uses the platform default charset, while writeJSONString encodes as
		// UTF-8.
		out.write((re.toString().getBytes()));
		out.flush();
		out.close();
		
	}
	/**
	 * Lines are joined without separators and the result is URL-decoded, so %7B%7D becomes {} and
	 * any '+' becomes a space. On a read or decode failure, "" is returned because parameters is
	 * only set after decoding.
	 */
	public static String readJSONString(HttpServletRequest request) {
		StringBuffer json = new StringBuffer();
		String line = null;
		String parameters="";
	
		try {
		request.setCharacterEncoding("UTF-8");
			BufferedReader reader = new BufferedReader(new InputStreamReader(request.getInputStream(),"UTF-8"));
			while ((line = reader.readLine()) != null) {
				json.append(line);
			}
			reader.close();
			parameters = URLDecoder.decode(json.toString(),"UTF-8");
			System.out.println(parameters);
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
		System.out.println("返回给信贷移动办公端的参数："+object.toString());
		OutputStream out = response.getOutputStream();
		out.write((object.toString().getBytes("UTF-8")));
		out.flush();
		out.close();
	}
}
