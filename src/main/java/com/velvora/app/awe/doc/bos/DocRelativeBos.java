/*
 * Links a document to a business object by saving a new jbo.sys.DOC_RELATIVE row.
 */
package com.velvora.app.awe.doc.bos;

import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectService;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;

public class DocRelativeBos extends BizObjectService {

	public String getBizObjectClass() {
		return "jbo.sys.DOC_RELATIVE";
	}
	
	public void addDocRelative(JBOTransaction tx, String sDocNo, String sObjectType, String sObjectNo) throws JBOException{
		// A new object from newObject gets all three fields set in a chain and is then saved in
		// the caller's transaction, with no check for an existing link.
		BizObject bo = newObject();
		bo.setAttributeValue("DocNo", sDocNo)
		.setAttributeValue("ObjectType", sObjectType)
		.setAttributeValue("ObjectNo", sObjectNo);
		saveObject(tx, bo);
	}

}
