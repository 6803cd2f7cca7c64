/*
 * Service entry point that reads SelName from the request body and deletes the matching
 * select-catalog rows inside the caller's transaction.
 */
package com.velvora.app.awe.select.service;

import com.velvora.app.awe.select.comp.SelectCatalogComp;
import com.velvora.are.A3Exception;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.osf.ExecuteResult;
import com.velvora.osf.message.ServiceMessage2;

public class SelectManageService {
	public ExecuteResult delete(JBOTransaction tx, ServiceMessage2 request, ServiceMessage2 response) throws A3Exception{
		String SelName = request.getBody().getString("SelName");
		SelectCatalogComp sc = new SelectCatalogComp();
		sc.deleteBySelName(tx, SelName);
		// The response message is not filled in, and the OK result alone signals that the delete
		// threw nothing.
		return ExecuteResult.createOkResult();
	}
}
