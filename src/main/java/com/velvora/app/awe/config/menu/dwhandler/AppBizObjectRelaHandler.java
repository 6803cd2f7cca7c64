/*
 * Handles a configuration form for object relationships: it rejects a duplicate ObjectType and
 * RelationShip pair before saving, and it fills in ObjectType from the page when a record is
 * added.
 */
package com.velvora.app.awe.config.menu.dwhandler;

import com.velvora.are.ARE;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.impl.StateBizObject;
import com.velvora.osf.ow.service.CommonHandler;

public class AppBizObjectRelaHandler extends CommonHandler {

	/**
	 * The duplicate query runs on insert, or when RelationShip differs from its stored value, so
	 * an update that keeps its own pair does not match itself. A JBO error is logged and rejects
	 * the save.
	 */
	@Override
	protected boolean validityCheck(BizObject bo, boolean insert) {
		
		try {
			//关联关系重复校验
			String sObjectType = bo.getAttribute("ObjectType").getString();
			String sRelationShip = bo.getAttribute("RelationShip").getString();
			String sOldRelationShip = (String) ((StateBizObject) bo).getOriginalValue("RelationShip");
			if(insert || !sRelationShip.equals(sOldRelationShip)) {
				if(manager.createQuery("select 1 from O where ObjectType = :ObjectType and RelationShip = :RelationShip")
						.setParameter("ObjectType", sObjectType)
						.setParameter("RelationShip", sRelationShip)
						.getTotalCount() > 0) {
					errors = "关联关系重复";
					return false;
				}
			}
		} catch (JBOException e) {
			ARE.getLog().debug(e);
			errors = e.getMessage();
			return false;
		}
		
		return super.validityCheck(bo, insert);
	}

	/**
	 * Fills ObjectType from the page parameter, using an empty string when the parameter is
	 * absent.
	 */
	@Override
	public void initDisplayForAdd(BizObject bo) throws Exception {
		String sObjectType = asPage.getParameter("ObjectType");
		if(sObjectType == null) sObjectType = "";
		bo.setAttributeValue("ObjectType", sObjectType);
	}

}
