/*
 * Component wrapping a freshly built ObjectTypeCatalogBos; its single method passes a delete by
 * object type straight through in the given transaction.
 */
package com.velvora.app.awe.object.comp;

import com.velvora.app.awe.object.bos.ObjectTypeCatalogBos;
import com.velvora.are.bm.BizObjectComp;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;

/**业务对象
 */
public class ObjectTypeCatalogComp extends BizObjectComp<ObjectTypeCatalogBos>{

	public ObjectTypeCatalogComp() {
		super(new ObjectTypeCatalogBos());
	}
	
	public void deleteByObjectType(JBOTransaction tx,String ObjectType) throws JBOException {
		bos().deleteByObjectType(tx, ObjectType);
	}
}
