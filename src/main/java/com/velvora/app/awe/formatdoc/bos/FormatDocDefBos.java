/*
 * Service for jbo.app.FORMATDOC_DEF node rows. It adds a lookup that fetches every node row of one
 * document and locks those rows for update in the caller's transaction.
 */
package com.velvora.app.awe.formatdoc.bos;

import com.velvora.are.jbo.BizObjectService;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.jbo.QueryResult;
import com.velvora.are.lang.DataElement;

//电子报告节点
@SuppressWarnings("unused")
public class FormatDocDefBos extends BizObjectService {

	@Override
	public String getBizObjectClass() {
		return "jbo.app.FORMATDOC_DEF";
	}
	
	/**
	 * The query binds docId as a named parameter and applies the QueryResult.limit() cap.
	 * FormatDocComp.copyDocCatalog clones each returned row under the new document id.
	 */
	public QueryResult findObjectsById(JBOTransaction tx,String docId) throws JBOException{
		return findObjectsForUpdate(
				tx, QueryResult.limit(),
				"select DOCID,DIRID,DIRNAME,JSPFILENAME,HTMLFILENAME,DEFAULTMODELPACKAGENAME,EDITSTATUS,ARRANGEATTR,CIRCLEATTR,ATTRIBUTE1," +
				"ATTRIBUTE2,ORGID,USERID,INPUTDATE,UPDATEDATE from O where DOCID=:docId", new DataElement[]{DataElement.valueOf("docId", docId)});
	}

}
