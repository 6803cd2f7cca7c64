/*
 * Fills an info page with one customer. run asks the a3web.demo.Customer.getBySerialNo service for
 * the customer whose serialNo is paramstr, then sets the reply's customerdetail Json as the page's
 * result object.
 */
package com.velvora.app.awe.framecase.dw;

import com.velvora.are.bm.ServiceMessage;
import com.velvora.are.lang.json.Json;
import com.velvora.awe.dw.handler.BusinessProcessData;
import com.velvora.awe.dw.ui.htmlfactory.InfoHtmlWithASDataObjectGenerator;
import com.velvora.osf.client.OSFClient;

public class DemoSInfoDataInitor extends InfoHtmlWithASDataObjectGenerator {

	@Override
	public void run(BusinessProcessData bpData) throws Exception {
		ServiceMessage<?> smIn = createServiceMessage("a3web.demo.Customer.getBySerialNo");
		smIn.getBody().putElement("serialNo", paramstr);
		
		ServiceMessage<?> smOut = OSFClient.getDefaultClient()
				.callService(smIn);
		
		// The cast throws ClassCastException if customerdetail is not a Json.
		Json customerDetail = (Json) smOut.getBody().getValue("customerdetail");
		
		setResultObject(customerDetail);
		
	}

}
