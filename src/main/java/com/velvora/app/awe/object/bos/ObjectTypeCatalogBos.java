/*
 * Data access for object type catalog records, with one bulk delete of every row whose ObjectType
 * equals the given value, run in the caller's transaction.
 */
package com.velvora.app.awe.object.bos;

import com.velvora.are.jbo.BizObjectService;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.lang.DataElement;

public class ObjectTypeCatalogBos extends BizObjectService {

	@Override
	public String getBizObjectClass() {
		return "jbo.sys.OBJECTTYPE_CATALOG";
	}

	public void deleteByObjectType(JBOTransaction tx,String ObjectType) throws JBOException {
		deleteObjects(tx, "DELETE FROM O WHERE ObjectType =:ObjectType",
				new DataElement[] {
				DataElement.valueOf("ObjectType", ObjectType) });
	}
}
