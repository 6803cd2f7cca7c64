/*
 * Stand-in for the platform's report-document tool (com.velvora.biz.formatdoc.model.DefaultFormatTool): a document type
 * names a subclass whose newDocument/refreshDocument write the report's FORMATDOC_RECORD and FORMATDOC_DATA rows.
 * Sections listed in setExcludeDirs are left out; updateNeedFlag marks the record as to be (re)generated
 * (FORMATDOC_RECORD.NeedFlag = '1').
 */
package com.velvora.biz.formatdoc.model;

import java.util.HashSet;
import java.util.Set;

import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOFactory;
import com.velvora.context.ASUser;

public abstract class DefaultFormatTool {
	private final Set<String> excludeDirs = new HashSet<String>();

	public abstract boolean newDocument(ASUser asUser, String sObjectType, String sObjectNo, String sDocID);

	public abstract boolean refreshDocument(ASUser asUser, String sObjectType, String sObjectNo, String sDocID);

	public void setExcludeDirs(String... dirIds) {
		excludeDirs.clear();
		for (String d : dirIds) excludeDirs.add(d);
	}

	protected boolean isExclude(String dirId) {
		return excludeDirs.contains(dirId);
	}

	protected void updateNeedFlag(ASUser asUser, String sObjectType, String sObjectNo, String sDocID) throws JBOException {
		JBOFactory.createBizObjectQuery("jbo.app.FORMATDOC_RECORD", "update O set NeedFlag='1' where DocID=:DocID and ObjectType=:ObjectType and ObjectNo=:ObjectNo")
				.setParameter("DocID", sDocID).setParameter("ObjectType", sObjectType).setParameter("ObjectNo", sObjectNo).executeUpdate();
	}
}
