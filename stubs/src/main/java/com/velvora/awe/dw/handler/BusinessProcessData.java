/* Stand-in for the platform's display-template request data (com.velvora.awe.dw.handler.BusinessProcessData): the page a template is generated for. */
package com.velvora.awe.dw.handler;

import com.velvora.awe.control.model.Page;

public class BusinessProcessData implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private final transient Page page;

	public BusinessProcessData(Page page) {
		this.page = page;
	}

	public Page getPage() {
		return page;
	}
}
