/*
 * Stand-in for the platform's detail-template data generator (com.velvora.awe.dw.ui.htmlfactory.InfoHtmlWithASDataObjectGenerator):
 * a template names a subclass that fills the one object the page shows; generate() hands it to the caller.
 */
package com.velvora.awe.dw.ui.htmlfactory;

import com.velvora.are.bm.ServiceMessage;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.lang.json.Json;
import com.velvora.awe.dw.ASDataObject;
import com.velvora.awe.dw.handler.BusinessProcessData;

public abstract class InfoHtmlWithASDataObjectGenerator {
	protected ASDataObject asObj;
	protected String paramstr;
	protected BizObject resultObject;

	public void init(ASDataObject asObj, String paramstr) {
		this.asObj = asObj;
		this.paramstr = paramstr;
	}

	public abstract void run(BusinessProcessData bpData) throws Exception;

	public BizObject generate(BusinessProcessData bpData) throws Exception {
		run(bpData);
		return resultObject;
	}

	protected ServiceMessage<?> createServiceMessage(String serviceId) {
		ServiceMessage<Object> sm = new ServiceMessage<Object>();
		sm.getSysHead().setServiceId(serviceId);
		return sm;
	}

	/** The object a service answered; null when it sent none. */
	protected void setResultObject(Json object) {
		resultObject = null;
		if (object == null) return;
		resultObject = new BizObject(asObj == null ? "" : asObj.getDoNo());
		resultObject.setValue(object);
	}

	public BizObject getResultObject() { return resultObject; }
}
