/*
 * Looks up, lists and deletes organization records inside a caller-supplied JBOTransaction.
 * Lookups and listing use the store passed to the base constructor, which is also how
 * OrgInfoHandler checks for duplicates.
 */
package com.velvora.app.awe.org.comp;

import com.velvora.app.awe.org.bos.OrgInfoBos;
import com.velvora.are.bm.BizObjectComp;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.jbo.QueryResult;

public class OrgInfoComp extends BizObjectComp<OrgInfoBos> {
	
	public OrgInfoComp() {
		super(new OrgInfoBos());
	}

	public void deleteById(JBOTransaction t, String orgId) throws JBOException {
		// Deletion goes through a new OrgInfoBos rather than bos(), so it does not share the
		// instance handed to super.
		new OrgInfoBos().deleteObject(t, orgId);
	}
	
	public QueryResult findAll(JBOTransaction t) throws JBOException {
		return bos().findObjects(t, QueryResult.limit(), "select * from O order by OrgID");
	}

	public BizObject getOrgById(JBOTransaction t, String orgId) throws JBOException {
		return bos().getObject(t, orgId);
	}
	
	public BizObject getOrgBySortNo(JBOTransaction t, String sortNo) throws JBOException {
		return bos().getOrgBySortNo(t, sortNo);
	}

}
