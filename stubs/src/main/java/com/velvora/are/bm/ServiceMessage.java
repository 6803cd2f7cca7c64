/*
 * Stand-in for the platform's page/service message (com.velvora.are.bm.ServiceMessage), posted and answered as JSON:
 * sysHead (service id, user, response code and message), appHead (paging, filters), a JSON body and a free body.
 */
package com.velvora.are.bm;

import com.velvora.are.lang.json.Json;
import com.velvora.are.lang.json.JsonObject;
import com.velvora.osf.ExecuteResult;
import com.velvora.osf.message.AppHead;
import com.velvora.osf.message.SysHead;

public class ServiceMessage<T> implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private SysHead sysHead = new SysHead();
	private AppHead<T> appHead = new AppHead<T>();
	private Json body = new JsonObject();
	private Object freeBody;

	public SysHead getSysHead() { return sysHead; }
	public void setSysHead(SysHead sysHead) { this.sysHead = sysHead; }
	public AppHead<T> getAppHead() { return appHead; }
	public void setAppHead(AppHead<T> appHead) { this.appHead = appHead; }
	public Json getBody() { return body; }
	public void setBody(Json body) { this.body = body; }
	public Object getFreeBody() { return freeBody; }
	public void setFreeBody(Object freeBody) { this.freeBody = freeBody; }

	public static ServiceMessage<?> getOKMessage() {
		return getMessage(ExecuteResult.OK_CODE, "", null);
	}

	/** A success answer: a JSON value becomes the body, any other value the free body. */
	public static ServiceMessage<?> getOKMessage(Object body) {
		return getMessage(ExecuteResult.OK_CODE, "", body);
	}

	public static ServiceMessage<?> getFailedMessage() {
		return getMessage(ExecuteResult.COMMON_ERROR_CODE, "", null);
	}

	public static ServiceMessage<?> getFailedMessage(String message) {
		return getMessage(ExecuteResult.COMMON_ERROR_CODE, message, null);
	}

	private static ServiceMessage<?> getMessage(String code, String message, Object body) {
		ServiceMessage<Object> sm = new ServiceMessage<Object>();
		sm.getSysHead().setResponseCode(code);
		sm.getSysHead().setResponseMessage(message);
		if (body instanceof Json) sm.setBody((Json) body);
		else if (body != null) sm.setFreeBody(body);
		return sm;
	}
}
