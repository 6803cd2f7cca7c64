/*
 * A service entry that reads corporgId from the request body and deletes that corporation through
 * a new CorporationComp in the given transaction.
 */
package com.velvora.app.awe.corporation.service;

import com.velvora.app.awe.corporation.comp.CorporationComp;
import com.velvora.are.A3Exception;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.osf.ExecuteResult;
import com.velvora.osf.message.ServiceMessage2;

public class CorporationServcie {
	
	public ExecuteResult deleteCorp(JBOTransaction tx,
			ServiceMessage2 request,
			ServiceMessage2 response) throws A3Exception {
		String corporgId = request.getBody().getString("corporgId");
		CorporationComp comp = new CorporationComp();
		comp.deleteById(tx, corporgId);
		// The response message is not written to; the OK result alone reports success.
		return ExecuteResult.createOkResult();
	}

}
