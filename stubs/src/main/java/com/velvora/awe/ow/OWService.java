/*
 * Stand-in for the platform's display-template list service (OSF id awe.ow.OWService.find): the rows of the template
 * the body names (doNo, a DATAOBJECT_CATALOG template), one page as the application head asks, under "owresult".
 */
package com.velvora.awe.ow;

import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.lang.json.Json;
import com.velvora.osf.ExecuteResult;
import com.velvora.osf.message.ServiceMessage2;
import com.velvora.osf.ow.dao.OWListDao;

public class OWService {
	public ExecuteResult find(JBOTransaction tx, ServiceMessage2 in, ServiceMessage2 out) throws Exception {
		out.fillBodyAndAppHead("owresult", new OWListDao(out.getAppHead(), in.getBody().getString("doNo")).query(Json.createObject()));
		return ExecuteResult.createOkResult();
	}
}
