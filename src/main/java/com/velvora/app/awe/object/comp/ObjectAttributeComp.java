/*
 * Component that owns an ObjectAttributeBos created in its constructor and forwards attribute
 * deletes to it in the caller's transaction.
 */
package com.velvora.app.awe.object.comp;

import com.velvora.app.awe.object.bos.ObjectAttributeBos;
import com.velvora.are.bm.BizObjectComp;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;

/**业务对象属性
 */
public class ObjectAttributeComp extends BizObjectComp<ObjectAttributeBos>{

	public ObjectAttributeComp() {
		super(new ObjectAttributeBos());
	}
	
	public void deleteByObjectType(JBOTransaction tx,String ObjectType) throws JBOException {
		bos().deleteByObjectType(tx, ObjectType);
	}
	/**
	 * Note the argument order: AttributeID comes before ObjectType, matching the bos method.
	 */
	public void deleteattr(JBOTransaction tx,String AttributeID,String ObjectType) throws JBOException {
		bos().deleteByAttributeID(tx, AttributeID, ObjectType);
	}
}
