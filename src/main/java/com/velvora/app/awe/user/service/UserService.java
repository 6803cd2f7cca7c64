/*
 * Service entry points for user administration, each reading its inputs from the request body and
 * delegating to UserRoleComp, UserInfoComp or SecurityAudit. The two query methods put their
 * results under fixed keys in the response body. The role-change method returns code "0" with the
 * string from the audit call as its message. The remaining methods return an OK result once the
 * component call finishes.
 */
package com.velvora.app.awe.user.service;

import com.velvora.app.awe.user.comp.UserInfoComp;
import com.velvora.app.awe.user.comp.UserRoleComp;
import com.velvora.are.A3Exception;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.awe.security.SecurityAudit;
import com.velvora.awe.ui.widget.OHTMLTreeView;
import com.velvora.context.ASUser;
import com.velvora.osf.ExecuteResult;
import com.velvora.osf.common.BizException;
import com.velvora.osf.message.ServiceMessage2;

import java.util.List;

public class UserService {
	
	public ExecuteResult addMuchRoles(JBOTransaction tx, ServiceMessage2 request, ServiceMessage2 response) throws A3Exception {
		// UserID names the acting user, while UsersID and RolesID name the targets; the ASUser
		// built from the acting ID is passed to the audit call together with the action.
		String curUserId = request.getBody().getString("UserID");
		String userId = request.getBody().getString("UsersID");
		String rolesId = request.getBody().getString("RolesID");
		String action = request.getBody().getString("Action");
		ASUser CurUser = ASUser.getUser(curUserId);
		String sReturn =  SecurityAudit.logRoleChangeInfo(CurUser, userId, rolesId, action);
		return ExecuteResult.createResult("0", sReturn);
	}
	
	public ExecuteResult getUserRole(JBOTransaction tx, ServiceMessage2 request, ServiceMessage2 response) throws JBOException, BizException{
		String userId = request.getBody().getString("userId");
		UserRoleComp us = new UserRoleComp();
		List<BizObject> userRole = us.getUserRole(tx, userId);
		response.getBody().putElement("userRole", userRole);
		return ExecuteResult.createOkResult();
	}
	
	public ExecuteResult getResourcesTree(JBOTransaction tx, ServiceMessage2 request, ServiceMessage2 response) throws A3Exception {
		String userId = request.getBody().getString("userId");
		OHTMLTreeView tviTemp = new OHTMLTreeView("用户资源");
		List<BizObject> menus = new UserInfoComp().findAuthMenuByUserId(null, userId);
		// Every menu is inserted directly under root with its SortNo as the item key, giving a
		// flat tree whose labels carry the menu name behind a fixed prefix.
		for(BizObject menu:menus) {
			tviTemp.insertPage(menu.getAttribute("SortNo").getString(),"root","[菜单项：]"+menu.getAttribute("MenuName").getString(),menu.getAttribute("MenuID").getString(),"",0,"");
		}
		// packUpItems runs after all inserts and before getTreeModel, so the model is read from
		// the finished tree.
		tviTemp.packUpItems();
		response.getBody().putElement("ResourcesTreeModel", tviTemp.getTreeModel());
		return ExecuteResult.createOkResult();
	}
	
	/**
	 * 重置用户密码
	 */
	public ExecuteResult resetPassword(JBOTransaction tx, ServiceMessage2 request, ServiceMessage2 response) throws Exception{
		String userId = request.getBody().getString("UserID");
		new UserInfoComp().resetPassword(null, userId);
		return ExecuteResult.createOkResult();
	}
	
	/**
	 * 启用用户
	 */
	public ExecuteResult enableUser(JBOTransaction tx, ServiceMessage2 request, ServiceMessage2 response) throws JBOException{
		String userId = request.getBody().getString("UserID");
		// Unlike resetPassword, which passes null, enable and disable hand the caller's
		// transaction on to UserInfoComp.
		new UserInfoComp().enableUser(tx, userId);
		return ExecuteResult.createOkResult();
	}
	
	/**
	 * 禁用用户
	 */
	public ExecuteResult disableUser(JBOTransaction tx, ServiceMessage2 request, ServiceMessage2 response) throws JBOException{
		String userId = request.getBody().getString("UserID");
		new UserInfoComp().disableUser(tx, userId);
		return ExecuteResult.createOkResult();
	}
	
}
