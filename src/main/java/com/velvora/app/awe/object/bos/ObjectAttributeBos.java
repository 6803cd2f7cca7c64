/*
 * Data access for object attribute records: both methods bulk-delete rows inside the caller's
 * transaction and bind the filter values as named parameters.
 */
package com.velvora.app.awe.object.bos;

import com.velvora.are.jbo.BizObjectService;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.lang.DataElement;

public class ObjectAttributeBos extends BizObjectService {
	
	@Override
	public String getBizObjectClass() {
		return "jbo.sys.OBJECT_ATTRIBUTE";
	}

	public void deleteByObjectType(JBOTransaction tx,String ObjectType) throws JBOException {
		deleteObjects(tx, "DELETE FROM O WHERE ObjectType =:ObjectType",
				new DataElement[] {
				DataElement.valueOf("ObjectType", ObjectType) });
	}
	/**
	 * Both ObjectType and AttributeID must match, so an attribute with the same ID under another
	 * object type is kept.
	 */
	public void deleteByAttributeID(JBOTransaction tx,String AttributeID,String ObjectType) throws JBOException {
		deleteObjects(tx, "DELETE FROM O WHERE ObjectType=:ObjectType and AttributeID =:AttributeID",
				new DataElement[] {
				DataElement.valueOf("ObjectType", ObjectType),
				DataElement.valueOf("AttributeID", AttributeID) 
				});
	}
	
}
