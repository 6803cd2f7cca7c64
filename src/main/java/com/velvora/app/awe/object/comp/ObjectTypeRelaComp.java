/*
 * Component wrapping a new ObjectTypeRelaBos and exposing its two relation deletes unchanged: one
 * clears every relation of an object type, the other only one relationship of it. Both use the
 * caller's transaction.
 */
package com.velvora.app.awe.object.comp;

import com.velvora.app.awe.object.bos.ObjectTypeRelaBos;
import com.velvora.are.bm.BizObjectComp;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;

/**业务对象关系
 */
public class ObjectTypeRelaComp extends BizObjectComp<ObjectTypeRelaBos>{

	public ObjectTypeRelaComp() {
		super(new ObjectTypeRelaBos());
	}
	
	public void deleteByObjectType(JBOTransaction tx,String ObjectType) throws JBOException {
		bos().deleteByObjectType(tx, ObjectType);
	}
	
	public void deleteRela(JBOTransaction tx,String ObjectType,String RelationShip) throws JBOException {
		bos().deleteRela(tx, ObjectType,RelationShip);
	}
}
