/*
 * Fills a list page with the customers returned by the a3web.demo.Customer.findAll service, which
 * is called with no body elements. calPageCount is overridden to do nothing.
 */
package com.velvora.app.awe.framecase.dw;

import com.velvora.are.bm.ServiceMessage;
import com.velvora.are.lang.json.Json;
import com.velvora.awe.dw.handler.BusinessProcessData;
import com.velvora.awe.dw.ui.htmlfactory.ListHtmlWithASDataObjectGenerator;
import com.velvora.osf.client.OSFClient;

public class DemoSListDataInitor extends ListHtmlWithASDataObjectGenerator {

	@Override
	public void calPageCount(BusinessProcessData bpData) throws Exception {

	}

	@Override
	public void run(BusinessProcessData bpData) throws Exception {
		ServiceMessage<?> smIn = createServiceMessage("a3web.demo.Customer.findAll");

		ServiceMessage<?> smOut = OSFClient.getDefaultClient()
				.callService(smIn);

		Json customerList = (Json) smOut.getBody().getValue("customerlist");

		// The reply's app head is passed to setResultList together with the customerlist Json.
		setResultList(customerList, smOut.getAppHead());
	}

}
