/*
 * Data access for object type relation records: it removes either all relations of an object type
 * or those of a single relationship, always within the transaction passed in.
 */
package com.velvora.app.awe.object.bos;

import com.velvora.are.jbo.BizObjectService;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.lang.DataElement;

public class ObjectTypeRelaBos extends BizObjectService {

	@Override
	public String getBizObjectClass() {
		return "jbo.sys.OBJECTTYPE_RELA";
	}
	
	public void deleteByObjectType(JBOTransaction tx,String ObjectType) throws JBOException {
		deleteObjects(tx, "DELETE FROM O WHERE ObjectType =:ObjectType",
				new DataElement[] {
				DataElement.valueOf("ObjectType", ObjectType) });
	}
	
	/**
	 * Only rows matching both ObjectType and RelationShip are deleted; other relationships of the
	 * same type stay.
	 */
	public void deleteRela(JBOTransaction tx,String ObjectType,String RelationShip) throws JBOException {
		deleteObjects(tx, "DELETE FROM O WHERE ObjectType =:ObjectType and RelationShip =:RelationShip",
				new DataElement[] {
				DataElement.valueOf("ObjectType", ObjectType),
				DataElement.valueOf("RelationShip", RelationShip)
					});
	}

}
