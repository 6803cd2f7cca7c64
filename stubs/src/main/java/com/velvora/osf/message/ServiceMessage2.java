/*
 * Stand-in for the platform's OSF service message (com.velvora.osf.message.ServiceMessage2): the system head (service,
 * user, response), the application head (paging, filters) and a JSON body, or a free body of any value.
 */
package com.velvora.osf.message;

import java.util.List;

public class ServiceMessage2 implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private SysHead sysHead = new SysHead();
	private AppHead<?> appHead = new AppHead<Object>();
	private OsfJsonObject body = new OsfJsonObject();
	private Object freeBody;

	public SysHead getSysHead() { return sysHead; }
	public void setSysHead(SysHead sysHead) { this.sysHead = sysHead; }
	public AppHead<?> getAppHead() { return appHead; }
	public void setAppHead(AppHead<?> appHead) { this.appHead = appHead; }
	public OsfJsonObject getBody() { return body; }
	public void setBody(OsfJsonObject body) { this.body = body; }
	public Object getFreeBody() { return freeBody; }
	public void setFreeBody(Object freeBody) { this.freeBody = freeBody; }

	public void fillBody(String name, Object value) {
		body.putElement(name, value);
	}

	/** Puts a list into the body under the name and its total row count into the application head. */
	public void fillBodyAndAppHead(String name, List<?> list) {
		body.putElement(name, list);
		int total = list.size();
		if (list instanceof com.velvora.are.jbo.QueryResult) total = ((com.velvora.are.jbo.QueryResult) list).getTotalCount();
		appHead.setTotalRows(total);
	}
}
