/*
 * Servlet that opens one Transaction at startup and serves every GET and POST through doPost.
 * doPost builds a Controller for the request and writes the resulting JSONArray as text, then
 * closes the writer. On shutdown, destroy() calls destory() to disconnect the Transaction.
 */
package com.pingan.rcpm.communication.servlet;

import com.velvora.account.util.StringTools;
import com.velvora.are.sql.Transaction;
import com.pingan.rcpm.controller.Controller;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONArray;

public class AsynchronousCommunication extends HttpServlet {
	private static final long serialVersionUID = 1L;

	private static Log log = LogFactory.getLog(AsynchronousCommunication.class);

	public Transaction sqlca;

	@Override
	public void init(ServletConfig config) throws ServletException {
		log.info("AsynchronousCommunication初始化开始......");
		super.init(config);
		try {
			// 获取数据库连接sqlca对象
			sqlca = StringTools.getSqlca();
		} catch (Exception e) {
			// The failure is logged and rethrown, so the servlet is not put into service
			// without a connection.
			log.info("AsynchronousCommunication 获取数据库连接失败......");
			e.printStackTrace();
			throw new ServletException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest
	 * , javax.servlet.http.HttpServletResponse)
	 */
	protected void doGet(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response) throws javax.servlet.ServletException, IOException {
		// GET requests are handled exactly like POST.
		doPost(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		// 设置页面编码格式
		response.setContentType("text/html;charset=UTF-8");
		// 页面返回
		PrintWriter out = response.getWriter();
		// 返回结果
		JSONArray result = null;

		try {
			// All requests share the single sqlca, so the lock on the servlet instance makes
			// requests run one at a time.
			synchronized (this) {
				result = new Controller(request, response, sqlca).getJSONArrayResult();
			}
			// PrintWriter.print writes "null" when the handler returned no array.
			out.print(result);
		} catch (Exception e) {
			// Errors are only printed to standard error; the response body is left empty and the
			// writer is still closed below.
			e.printStackTrace();
		}

		// 页面返回关闭返回流
		out.close();

	}

	@Override
	public void destroy() {
		try {
			destory();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void destory() throws ServletException, IOException {
		try {
			// A failure to disconnect is printed and swallowed, so destroy() always returns
			// normally.
			sqlca.disConnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
