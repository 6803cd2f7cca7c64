/*
 * Manages which roles may see a permission URL, working through the URL-role link service handed
 * to the base class. Replacing the roles deletes all existing links before it inserts one link per
 * role. Deleting a URL also removes its permission-point record. Lookups join only to active
 * roles. Renaming moves the links from the old URL to the new one.
 */
package com.velvora.app.awe.urlauth.comp;

import com.velvora.app.awe.urlauth.bos.AuthURLBos;
import com.velvora.app.awe.urlauth.bos.URLRoleBos;
import com.velvora.are.bm.BizObjectComp;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.jbo.QueryResult;
import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.StringX;

public class URLRoleComp extends BizObjectComp<URLRoleBos>{

	public URLRoleComp() {
		super(new URLRoleBos());
	}
	
	/**
	 * 根据权限点URL，更新该权限URL对应的可见角色
	 * @param tx
	 * @param rightPointURL
	 * @param relaValues
	 * @return
	 * @throws JBOException
	 */
	public String manageUrlRoleRela(JBOTransaction tx, String rightPointURL, String relaValues) throws JBOException{
		
		// Clearing first makes this a full replacement, so the links that remain are exactly the
		// roles in relaValues.
		bos().deleteByUrl(tx, rightPointURL);
		
		// Roles arrive joined by '@'. For example, "R01@@R02" splits into R01, an empty entry that
		// is skipped, and R02, which gives two links.
		String[] roles = relaValues.split("@");
		for(int i =0;i<roles.length;i++){
			if(StringX.isSpace(roles[i])) 
				continue;
			
			BizObject bo = bos().newObject();
			bo.setAttributeValue("URL", rightPointURL);
			bo.setAttributeValue("RoleID", roles[i]);
			bos().saveObject(tx, bo);
		}
		
		return "SUCCEEDED";
	}
	
	/**
	 * 删除角色的功能权限: 删除该权限URL和角色的关系，及权限URL
	 * @param tx
	 * @param rightPointURL
	 * @return
	 * @throws JBOException
	 */
	public String deleteUrlRoleRela(JBOTransaction tx, String rightPointURL) throws JBOException{
		bos().deleteByUrl(tx, rightPointURL);
		new AuthURLBos().deleteByUrl(tx,rightPointURL);
		
		return "SUCCEEDED";
	}
	
	/**
	 * 根据权限URL，查询其关联的角色
	 * @param tx
	 * @param rightPointURL
	 * @return
	 * @throws JBOException
	 */
	public QueryResult findUrlRoles(JBOTransaction tx, String rightPointURL) throws JBOException{
		
		// Only roles whose RoleStatus is '1' are returned, so links to any other role stay hidden.
		String queryString = "Select RI.RoleID,RI.RoleName from O,jbo.awe.AWE_ROLE_INFO RI"
				            +" where O.RoleID=RI.RoleID"
				            +" and RI.RoleStatus ='1'"
				            +" and O.URL=:URL";
		
		return bos().findObjects(tx,QueryResult.limit(),
				queryString, 
				DataElement.valueOf("URL", rightPointURL)
		);
	}
	
	/**
	 * 更新关联表中所有关联到oldUrl的记录，改为关联到newUrl
	 * @param tx
	 * @param oldUrl
	 * @param newUrl
	 * @return
	 * @throws JBOException
	 */
	public int updateUrl(JBOTransaction tx, String oldUrl,String newUrl) throws JBOException{
		// Returns how many link rows were moved to the new URL.
		return bos().updateObjects(tx,
				"update O set URL=:NEWURL where URL=:URL", 
				DataElement.valueOf("URL",oldUrl),
				DataElement.valueOf("NEWURL",newUrl)
		);
	}
}
