/*
 * Stand-in for the platform's web-layer hand-over of the signed-on user into GlobalShareContextHolder (the sign-on
 * itself is not rebuilt): per request, the container's authenticated user (request.getRemoteUser()), else the
 * request header "UserID"; cleared when the request completes.
 */
package com.velvora.amps.acsc.holder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.HandlerInterceptor;

public class GlobalShareContextInterceptor implements HandlerInterceptor {
	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
		GlobalShareContextHolder.setUserId(request.getRemoteUser() != null ? request.getRemoteUser() : request.getHeader("UserID"));
		return true;
	}

	@Override
	public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) {
		GlobalShareContextHolder.setUserId(null);
	}
}
