/*
 * Runs before a permission-point record is updated. It compares the record's new URL with the
 * value it was loaded with and, if they differ, moves every role link from the old URL to the new
 * one.
 */
package com.velvora.app.awe.urlauth.dwhandler;

import com.velvora.app.awe.urlauth.comp.URLRoleComp;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.jbo.impl.StateBizObject;
import com.velvora.osf.ow.service.CommonHandler;

/**
 * URL权限编辑处理，保持与关联表所关联的URL相一致
 */
public class URLAuthListHandler  extends CommonHandler {

	/* (non-Javadoc)
	 * @see com.velvora.osf.ow.service.CommonHandler#beforeUpdate(com.velvora.are.jbo.JBOTransaction, com.velvora.are.jbo.BizObject)
	 */
	@Override
	protected void beforeUpdate(JBOTransaction tx, BizObject objectTosave)
			throws Exception {
		String newUrl = objectTosave.getString("URL");
		String oldUrl = (String)((StateBizObject) objectTosave).getOriginalValue("URL");
		
		// equals is called on newUrl, so the URL being saved must not be null.
		if( !newUrl.equals(oldUrl) ){
			URLRoleComp urc = new URLRoleComp();
			urc.updateUrl(tx,oldUrl,newUrl);
		}
		
	}
	
}
