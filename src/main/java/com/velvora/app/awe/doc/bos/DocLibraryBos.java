/*
 * Data access for the jbo.sys.DOC_LIBRARY object class: it reads or deletes one document record by
 * its document number.
 */
package com.velvora.app.awe.doc.bos;

import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectService;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;

public class DocLibraryBos extends BizObjectService {

	public String getBizObjectClass() {
		return "jbo.sys.DOC_LIBRARY";
	}
	
	public BizObject getDocLibrary(JBOTransaction tx, String docNo) throws JBOException{
		return getObject(tx, docNo);
	}
	
	public void deleteDocLibrary(JBOTransaction tx, String docNo) throws JBOException {
	    // Deletes only the record keyed by docNo, through the inherited deleteObject.
	    deleteObject(tx, docNo);
	}
}
