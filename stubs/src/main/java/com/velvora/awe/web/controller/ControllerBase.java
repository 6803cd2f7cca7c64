/*
 * Stand-in for the platform's controller base (com.velvora.awe.web.controller.ControllerBase): the posted message's
 * body, and one JBO transaction per request, committed when the request completes, rolled back when the controller
 * throws (the exception then goes on as before).
 */
package com.velvora.awe.web.controller;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.context.request.RequestContextHolder;

import com.velvora.are.ARE;
import com.velvora.are.bm.ServiceMessage;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOFactory;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.lang.json.Json;

public class ControllerBase {
	public static final String TRANSACTION_ATTRIBUTE = ControllerBase.class.getName() + ".transaction";

	protected Json messageBody(ServiceMessage<?> sm) {
		return sm.getBody();
	}

	protected JBOTransaction transaction(HttpServletRequest request) throws JBOException {
		JBOTransaction tx = (JBOTransaction) request.getAttribute(TRANSACTION_ATTRIBUTE);
		if (tx == null) {
			final JBOTransaction created = JBOFactory.createJBOTransaction();
			request.setAttribute(TRANSACTION_ATTRIBUTE, created);
			RequestContextHolder.currentRequestAttributes().registerDestructionCallback(TRANSACTION_ATTRIBUTE, () -> {
				try {
					created.commit();
				} catch (JBOException e) {
					ARE.getLog(ControllerBase.class).error("commit failed", e);
				}
			}, RequestAttributes.SCOPE_REQUEST);
			tx = created;
		}
		return tx;
	}

	/** The request's transaction (if any) is rolled back, so the commit at completion writes nothing. */
	@ExceptionHandler(Exception.class)
	public void rollbackOnException(HttpServletRequest request, Exception e) throws Exception {
		JBOTransaction tx = (JBOTransaction) request.getAttribute(TRANSACTION_ATTRIBUTE);
		if (tx != null) tx.rollback();
		throw e;
	}
}
