/*
 * Servlet filter that lets a request through only when SecurityUtil finds a user and the session
 * holds at least one attribute; otherwise it redirects to SessionOut.jsp or LogonWel.jsp under the
 * application root.
 */
package com.velvora.filters;

import com.paic.pafa.usermanager.SecurityUtil;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 这是一个登录出错之后跳转的重定向类，当session过期后跳转到指定的地方
 *
 */
public class RedirectorFilter implements Filter {

	public void init(FilterConfig filterConfig) throws ServletException {

	}

	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
		
		HttpServletRequest httpRequest = (HttpServletRequest) req;
		HttpServletResponse httpResponse = (HttpServletResponse) res;
		// getSession() with no argument creates a session when none exists, so a fresh session
		// reaches the attribute check empty and is redirected to LogonWel.jsp there.
		HttpSession session = httpRequest.getSession();
		
		String currentUserEngName = SecurityUtil.getUser(httpRequest);
		
		String rootPath = httpRequest.getContextPath();
		String mainPath = httpRequest.getScheme()+"://";
		mainPath += httpRequest.getServerName() +":"+ httpRequest.getServerPort()+rootPath+"/";
		httpRequest.getServletPath();
		
		/*
		 * 先检查用户，再检查session，否则跳转
		 */
		//用户不存在则重定向到SessionOut.jsp
		if(currentUserEngName == null){
			httpResponse.sendRedirect(mainPath + "/SessionOut.jsp");
			return;
		}
		//判断session是否存在，不存在则重定向到LogonWel.jsp提示重新登陆
		if(session == null){
			httpResponse.sendRedirect(mainPath + "/LogonWel.jsp");
			return;
		}
		//检查session范围内是否存在参数
		Enumeration<String> attrNames = session.getAttributeNames();
		// Only the presence of some attribute is checked, not which one.
		if(attrNames.hasMoreElements()){
			chain.doFilter(req,res);
		}else{
			httpResponse.sendRedirect(mainPath + "/LogonWel.jsp");
		}
	}

	public void destroy() {
		
	}
}
