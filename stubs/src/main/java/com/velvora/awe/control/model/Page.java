/*
 * Stand-in for the platform's page context (com.velvora.awe.control.model.Page): the request's parameters and the
 * signed-in user (session attribute or request parameter "UserID", read from USER_INFO).
 */
package com.velvora.awe.control.model;

import javax.servlet.http.HttpServletRequest;

import com.velvora.are.lang.OperationContext;
import com.velvora.are.sql.Transaction;
import com.velvora.context.ASUser;

public class Page {
	private final HttpServletRequest request;
	private ASUser user;

	public Page(HttpServletRequest request) {
		this.request = request;
		String userId = getUserId();
		if (userId != null) OperationContext.begin(userId, null);
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	/** A request parameter; null when absent. */
	public String getParameter(String name) {
		return request.getParameter(name);
	}

	public String getUserId() {
		Object u = request.getSession(true).getAttribute("UserID");
		return u != null ? u.toString() : request.getParameter("UserID");
	}

	public ASUser getUser() throws Exception {
		if (user == null && getUserId() != null) {
			Transaction Sqlca = new Transaction(com.velvora.are.ARE.getProperty("DataSource", "als"));
			try {
				user = ASUser.getUser(getUserId(), Sqlca);
			} finally {
				Sqlca.disConnect();
			}
		}
		return user;
	}

	public String getOrgId() throws Exception {
		ASUser u = getUser();
		return u == null ? null : u.getOrgID();
	}
}
