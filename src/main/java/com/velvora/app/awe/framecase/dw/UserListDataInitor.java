/*
 * Fills a list page from the als.system.user.findUsers service. Paging uses a fixed total of 100
 * rows, not the size of the returned list.
 */
package com.velvora.app.awe.framecase.dw;

import com.velvora.are.ARE;
import com.velvora.are.bm.ServiceMessage;
import com.velvora.are.lang.json.Json;
import com.velvora.awe.dw.handler.BusinessProcessData;
import com.velvora.awe.dw.ui.htmlfactory.ListHtmlWithASDataObjectGenerator;
import com.velvora.osf.client.OSFClient;

public class UserListDataInitor extends ListHtmlWithASDataObjectGenerator {

	@Override
	public void calPageCount(BusinessProcessData bpData) throws Exception {
		this.rowCount=100;
		// Ceiling division: pageSize 20 gives 5 pages, and pageSize 30 gives (100 + 29) / 30 = 4.
		this.pageCount = (this.rowCount + this.pageSize - 1) / this.pageSize;
	}

	@Override
	public void run(BusinessProcessData bpData) throws Exception {
		// Logs the data object's JBO order at info level before the service call.
		ARE.getLog(this.getClass()).info(asObj.getJboOrder());
		
		ServiceMessage<?> smIn = createServiceMessage("als.system.user.findUsers");
		
		ServiceMessage<?> smOut = OSFClient.getDefaultClient()
				.callService(smIn);
		
		Json customerList = (Json) smOut.getBody().getValue("userlist");
		
		setResultList(customerList, smOut.getAppHead());
		
	}

}
