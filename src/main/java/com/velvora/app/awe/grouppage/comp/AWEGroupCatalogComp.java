/*
 * Wraps the catalog data service and removes a group completely: first the catalog row, then every
 * menu item with the same GroupID, both in the caller's transaction.
 */
package com.velvora.app.awe.grouppage.comp;

import com.velvora.app.awe.grouppage.bos.AWEGroupCatalogBos;
import com.velvora.app.awe.grouppage.bos.AWEGroupItemBos;
import com.velvora.are.bm.BizObjectComp;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;

/**
 * 分组页面组件实现类
 */
public class AWEGroupCatalogComp extends BizObjectComp<AWEGroupCatalogBos> {
	
	public AWEGroupCatalogComp() {
		super(new AWEGroupCatalogBos());
	}
	
	public void deleteByGroupList(JBOTransaction tx, String GroupID) throws JBOException{
		bos().deleteByGroupID(tx, GroupID);
		// A separate item service is created because bos() only reaches the catalog class.
		new AWEGroupItemBos().deleteGroupItemByGroupID(tx, GroupID);
	}
	
}
