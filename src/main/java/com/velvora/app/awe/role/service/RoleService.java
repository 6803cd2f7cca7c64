/*
 * Service entry points that read their inputs from the request body and delegate to RoleInfoComp
 * or RoleMenuBos within the given transaction. Query results go back in the response body under
 * roleList, while the write operations leave the response untouched. An OK result is returned only
 * after the delegate returns; failures propagate as JBOException.
 */
package com.velvora.app.awe.role.service;

import com.velvora.app.awe.menu.bos.RoleMenuBos;
import com.velvora.app.awe.role.comp.RoleInfoComp;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.jbo.QueryResult;
import com.velvora.osf.ExecuteResult;
import com.velvora.osf.message.ServiceMessage2;

public class RoleService {

	public ExecuteResult addRoleMenus(JBOTransaction tx,ServiceMessage2 request,ServiceMessage2 response) throws JBOException{
		// Body keys are case sensitive: RoleID here, but userId and role in the query methods
		// below.
		String roleId = request.getBody().getString("RoleID");
		// RelaValues is the '@'-separated menu list, and it replaces rather than extends the
		// role's current grants.
		String relaValues = request.getBody().getString("RelaValues");
		
		RoleInfoComp comp = new RoleInfoComp();
		comp.addRoleMenus(tx, roleId, relaValues);
		
		return ExecuteResult.createOkResult();
	}
	
	public ExecuteResult addMuchRoleMenus(JBOTransaction tx,ServiceMessage2 request,ServiceMessage2 response) throws JBOException{
		String configType = request.getBody().getString("ConfigType");//类型
		String roleIDs = request.getBody().getString("RoleIDs");//授权的角色
		String menuIDs = request.getBody().getString("MenuIDs");//授权的菜单
		RoleMenuBos roleMenuBos = new RoleMenuBos();
		
		// Role list, menu list and ConfigType are passed through unparsed; RoleMenuBos defines
		// their format.
		roleMenuBos.addMuchRoleMenus(tx, roleIDs, menuIDs,configType);
		
		return ExecuteResult.createOkResult();
	}
	
	public ExecuteResult deleteRole(JBOTransaction tx,ServiceMessage2 request,ServiceMessage2 response) throws JBOException{
		String roleId = request.getBody().getString("RoleID");
		
		RoleInfoComp comp = new RoleInfoComp();
		// Cascades to user links and menu grants before removing the role itself.
		comp.deleteRole(tx, roleId);
		
		return ExecuteResult.createOkResult();
		
	}
	
	public ExecuteResult findRoleById(JBOTransaction tx,ServiceMessage2 request,ServiceMessage2 response) throws JBOException{
		String userId = request.getBody().getString("userId");
		String role = request.getBody().getString("role");
		RoleInfoComp comp = new RoleInfoComp();
		// role selects the organization relation that RoleInfoComp.findRoleById uses to narrow
		// roles by ID prefix.
		QueryResult list = comp.findRoleById(tx, userId, role);
		response.getBody().putElement("roleList", list);
		return ExecuteResult.createOkResult();
	}
	
	public ExecuteResult findRoleByUser(JBOTransaction tx,ServiceMessage2 request,ServiceMessage2 response) throws JBOException{
		String userId = request.getBody().getString("userId");
		RoleInfoComp comp = new RoleInfoComp();
		QueryResult list = comp.findRoleByUser(tx,userId);
		response.getBody().putElement("roleList", list);
		return ExecuteResult.createOkResult();
	}
}
