/*
 * The three URL handlers read rightPointURL from the request body and reject an empty value with
 * error 1003. They then pass the work to URLRoleComp inside the caller's transaction. getRoleTree
 * needs no input and supplies the role choices.
 */
package com.velvora.app.awe.urlauth.service;

import com.velvora.app.awe.urlauth.comp.URLRoleComp;
import com.velvora.are.A3Exception;
import com.velvora.are.jbo.JBOFactory;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.jbo.QueryResult;
import com.velvora.are.lang.StringX;
import com.velvora.awe.ui.widget.OHTMLTreeView;
import com.velvora.osf.ExecuteResult;
import com.velvora.osf.common.BizException;
import com.velvora.osf.message.ServiceMessage2;

public class URLAuthService {
	/**
	 * 获取角色树列表，包含树
	 * @param tx
	 * @param request 
	 * @param response
	 * @return
	 * @throws A3Exception
	 */
	public ExecuteResult getRoleTree(JBOTransaction tx,ServiceMessage2 request,ServiceMessage2 response) throws A3Exception{
		// The tree holds only active roles (RoleStatus '1'). Each node is keyed by RoleID and
		// labelled with the role name and its ID in parentheses.
		OHTMLTreeView tviTemp = new OHTMLTreeView("可见角色");
        tviTemp.MultiSelect=true;	
        tviTemp.init(JBOFactory.getBizObjectManager("jbo.awe.AWE_ROLE_INFO"),"RoleID",
                new String[]{"O.RoleName","(","O.RoleId",")"},"RoleID","","from O where RoleStatus ='1'");
        // The tree model goes back to the client under the key roleTree.
        response.getBody().putElement("roleTree", tviTemp.getTreeModel());
        
        return ExecuteResult.createOkResult();
	}
	
	/**
	 * 根据权限URL，配置可见角色
	 * @param tx
	 * @param request
	 * @param response
	 * @return
	 * @throws A3Exception
	 */
	public ExecuteResult addUrlRoles(JBOTransaction tx,ServiceMessage2 request,ServiceMessage2 response) throws A3Exception{
		
		String rightPointURL = request.getBody().getString("rightPointURL");
		// relaValues is not checked. An empty value splits into one blank entry, which is skipped,
		// so every role link for the URL is cleared and none is added.
		String relaValues = request.getBody().getString("relaValues");
		
		if(StringX.isEmpty(rightPointURL)){
			throw new BizException(1003, new Object[] { "URLAuthService.addUrlRoles","rightPointURL"});
		}
		
		URLRoleComp urc = new URLRoleComp();
		urc.manageUrlRoleRela(tx, rightPointURL,relaValues);
		
		return ExecuteResult.createOkResult();
	}
	
	/**
	 * 删除URL关联的角色
	 * @param tx
	 * @param request
	 * @param response
	 * @return
	 * @throws A3Exception
	 */
	public ExecuteResult deleteUrlRoleRela(JBOTransaction tx,ServiceMessage2 request,ServiceMessage2 response) throws A3Exception{
		String rightPointURL = request.getBody().getString("rightPointURL");
		if(StringX.isEmpty(rightPointURL)){
			throw new BizException(1003, new Object[] { "URLAuthService.deleteUrlRoleRela","rightPointURL"});
		}
		
		URLRoleComp urc = new URLRoleComp();
		// Removes the permission-point record itself as well as its role links.
		urc.deleteUrlRoleRela(tx, rightPointURL);
		
		
		return ExecuteResult.createOkResult();
	}
	
	/**
	 * 根据URL查找有权限的角色
	 * @param tx
	 * @param request
	 * @param response
	 * @return
	 * @throws A3Exception
	 */
	public ExecuteResult findUrlRoles(JBOTransaction tx,ServiceMessage2 request,ServiceMessage2 response) throws A3Exception{
		
		String rightPointURL = request.getBody().getString("rightPointURL");
		
		if(StringX.isEmpty(rightPointURL)){
			throw new BizException(1003, new Object[] { "URLAuthService.findUrlRoles","rightPointURL"});
		}
		
		URLRoleComp urc = new URLRoleComp();
		QueryResult qr = urc.findUrlRoles(tx, rightPointURL);
		// The matching active roles, as RoleID and RoleName pairs, are returned under roles.
		response.fillBody("roles", qr);
		
		return ExecuteResult.createOkResult();
	}
}
