/*
 * Exposes group page operations as service entries. Each entry reads GroupID, and ItemNo for item
 * actions, from the request body. It hands the work to a component and returns an OK result. A
 * JBOException from the data layer propagates instead of becoming an error result, and the
 * response message is never written.
 */
package com.velvora.app.awe.grouppage.service;

import com.velvora.app.awe.grouppage.comp.AWEGroupCatalogComp;
import com.velvora.app.awe.grouppage.comp.AWEGroupModelComp;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.osf.ExecuteResult;
import com.velvora.osf.message.ServiceMessage2;

public class GroupManageService {

	public ExecuteResult delete(JBOTransaction jbotx,ServiceMessage2 request,
			ServiceMessage2 response ) throws JBOException{
	 
		String GroupID = request.getBody().getString("GroupID");

		AWEGroupCatalogComp catalogComp = new AWEGroupCatalogComp();
		// Removes the catalog row and then all of its items within jbotx.
		catalogComp.deleteByGroupList(jbotx, GroupID);
		
		return ExecuteResult.createOkResult();
		
	}

	
	public ExecuteResult quickCopy(JBOTransaction jbotx,ServiceMessage2 request,
			ServiceMessage2 response ) throws JBOException{
	 
		String GroupID = request.getBody().getString("GroupID");

		AWEGroupModelComp modelComp = new AWEGroupModelComp();
		// The copy gets a key with a timestamp suffix; that new key is not returned to the caller.
		modelComp.quickCopyCatalog(jbotx, GroupID);
		
		return ExecuteResult.createOkResult();
		
	}
	
	
	public ExecuteResult deleteitem(JBOTransaction jbotx,ServiceMessage2 request,
			ServiceMessage2 response ) throws JBOException{
		
		String GroupID = request.getBody().getString("GroupID");
		String ItemNo = request.getBody().getString("ItemNo");
		
		AWEGroupModelComp modelComp = new AWEGroupModelComp();
		modelComp.deleteGroupItem(null, GroupID, ItemNo);

		return ExecuteResult.createOkResult();
		
	}
	
	public ExecuteResult quickcopyitem(JBOTransaction jbotx,ServiceMessage2 request,
			ServiceMessage2 response ) throws JBOException{
		
		String groupID = request.getBody().getString("GroupID");
		String itemNo = request.getBody().getString("ItemNo");
		
		AWEGroupModelComp modelComp = new AWEGroupModelComp();
		modelComp.quickCopyItem(null, groupID, itemNo);
		
		return ExecuteResult.createOkResult();
	}
	
	public ExecuteResult setdefault(JBOTransaction jbotx,ServiceMessage2 request,
			ServiceMessage2 response ) throws JBOException{
		
		// The chosen ItemNo becomes the group's DefaultPage value.
		String groupID = request.getBody().getString("GroupID");
		String itemNo = request.getBody().getString("ItemNo");

		AWEGroupModelComp modelComp = new AWEGroupModelComp();
		modelComp.setDefaultItem(null, groupID, itemNo);
		
		return ExecuteResult.createOkResult();
		
	}
	
}
