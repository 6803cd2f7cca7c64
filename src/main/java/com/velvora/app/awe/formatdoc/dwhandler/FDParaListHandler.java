/*
 * Rejects a parameter row whose OrgID already exists under the same DocID, then returns the
 * inherited validityCheck result.
 */
package com.velvora.app.awe.formatdoc.dwhandler;

import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectQuery;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.impl.StateBizObject;
import com.velvora.osf.ow.service.CommonHandler;

public class FDParaListHandler extends CommonHandler {
	
	@SuppressWarnings("rawtypes")
	@Override
	protected boolean validityCheck(BizObject bo, boolean isInsert) {
		try{
			String sDocID = bo.getAttribute("DocID").getString();
			String sOrgID = bo.getAttribute("OrgID").getString();
			String sOldOrgID = (String)((StateBizObject)bo).getOriginalValue("OrgID");
			// The duplicate test runs on insert, or when an update changes OrgID; otherwise the
			// row's own record would match.
			if(isInsert || !sOrgID.equals(sOldOrgID)){
				BizObjectQuery bq = manager.createQuery("select 1 from O where DocID = :DocID and OrgID = :OrgID");
				bq.setParameter("DocID", sDocID).setParameter("OrgID", sOrgID);
				if(bq.getTotalCount() > 0){
					errors = "机构号["+sOrgID+"]重复";
					return false;
				}
			}
		}catch(JBOException e){
			// On a query failure the message is stored, and the result is left to the inherited
			// check.
			errors = e.getMessage();
		}
		
		return super.validityCheck(bo, isInsert);
	}

}
