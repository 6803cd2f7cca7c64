/*
 * Fills an info page with one user. run calls als.system.user.get with userId set to paramstr,
 * then sets the reply's user element, cast to Json, as the result object.
 */
package com.velvora.app.awe.framecase.dw;

import com.velvora.are.bm.ServiceMessage;
import com.velvora.are.lang.json.Json;
import com.velvora.awe.dw.handler.BusinessProcessData;
import com.velvora.awe.dw.ui.htmlfactory.InfoHtmlWithASDataObjectGenerator;
import com.velvora.osf.client.OSFClient;

public class UserInfoDataInitor extends InfoHtmlWithASDataObjectGenerator {

	@Override
	public void run(BusinessProcessData bpData) throws Exception {
		ServiceMessage<?> smIn = createServiceMessage("als.system.user.get");
		smIn.getBody().putElement("userId", paramstr);

		ServiceMessage<?> smOut = OSFClient.getDefaultClient().callService(smIn);

		Json userDetail = (Json) smOut.getBody().getValue("user");

		setResultObject(userDetail);
	}

}
