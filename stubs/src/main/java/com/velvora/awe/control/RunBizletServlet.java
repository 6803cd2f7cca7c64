/*
 * Stand-in for the platform's page-side method runner (com.velvora.awe.control.RunBizletServlet). A request
 * ClassName=<bizlet class>&<name>=<value>... creates the bizlet, sets each other parameter as an attribute, calls
 * run(Transaction) inside one transaction on the data source named by the ARE property DataSource (or the request's
 * DataSource parameter), commits, and answers with what run returned. A failure rolls back and answers 500.
 */
package com.velvora.awe.control;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.velvora.are.ARE;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class RunBizletServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		request.setCharacterEncoding("UTF-8");
		response.setContentType("text/plain;charset=UTF-8");
		String className = request.getParameter("ClassName");
		String dataSource = request.getParameter("DataSource");
		if (dataSource == null) dataSource = ARE.getProperty("DataSource");
		Transaction Sqlca = null;
		try {
			Bizlet bizlet = (Bizlet) Class.forName(className).getDeclaredConstructor().newInstance();
			for (Enumeration<String> names = request.getParameterNames(); names.hasMoreElements();) {
				String name = names.nextElement();
				if (!name.equals("ClassName") && !name.equals("DataSource")) bizlet.setAttribute(name, request.getParameter(name));
			}
			Sqlca = new Transaction(ARE.getDBConnection(dataSource));
			Sqlca.conn.setAutoCommit(false);
			Object result = bizlet.run(Sqlca);
			Sqlca.conn.commit();
			response.getWriter().print(result == null ? "" : result.toString());
		} catch (Exception e) {
			ARE.getLog().error("bizlet " + className + " failed", e);
			try {
				if (Sqlca != null) Sqlca.conn.rollback();
			} catch (Exception ignored) {
			}
			response.sendError(500, String.valueOf(e));
		} finally {
			try {
				if (Sqlca != null) Sqlca.disConnect();
			} catch (Exception ignored) {
			}
		}
	}
}
