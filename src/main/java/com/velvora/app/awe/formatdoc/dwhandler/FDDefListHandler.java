/*
 * Rejects a document node whose DirID already exists under the same DocID, then returns the
 * inherited validityCheck result.
 */
package com.velvora.app.awe.formatdoc.dwhandler;

import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectQuery;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.impl.StateBizObject;
import com.velvora.osf.ow.service.CommonHandler;

public class FDDefListHandler extends CommonHandler {
	
	@SuppressWarnings("rawtypes")
	@Override
	protected boolean validityCheck(BizObject bo, boolean isInsert) {
		try{
			String sDocID = bo.getAttribute("DocID").getString();
			String sDirID = bo.getAttribute("DirID").getString();
			String sOldDirID = (String)((StateBizObject)bo).getOriginalValue("DirID");
			
			// An update that keeps its DirID skips the query, because its own row would match it.
			if(isInsert || !sDirID.equals(sOldDirID)){
				BizObjectQuery bq = manager.createQuery("select 1 from O where DocID = :DocID and DirID = :DirID");
				bq.setParameter("DocID", sDocID).setParameter("DirID", sDirID);
				if(bq.getTotalCount() > 0){
					errors = "节点编号"+sDirID+"重复";
					return false;
				}
			}
		}catch(JBOException e){
			// On a query failure only the message is recorded; the return value still comes from
			// the inherited check.
			errors = e.getMessage();
		}
		return super.validityCheck(bo, isInsert);
	}

}
