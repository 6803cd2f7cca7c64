/*
 * Service endpoints for menu maintenance: each reads parameters from the request body, delegates
 * to MenuInfoComp, MenuInfoBos, RoleMenuBos or a tree widget, writes results into the response and
 * returns an OK ExecuteResult. Empty required ids raise BizException code 1003 with the method
 * name and parameter name, while checkExists reports problems as common error results instead. The
 * tree endpoints build OHTMLTreeView models from menu or role business objects.
 */
package com.velvora.app.awe.menu.service;

import com.velvora.app.awe.menu.bos.MenuInfoBos;
import com.velvora.app.awe.menu.bos.RoleMenuBos;
import com.velvora.app.awe.menu.comp.MenuInfoComp;
import com.velvora.are.A3Exception;
import com.velvora.are.jbo.JBOFactory;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.jbo.QueryResult;
import com.velvora.are.lang.OperationContext;
import com.velvora.are.lang.StringX;
import com.velvora.are.lang.json.JsonObject;
import com.velvora.awe.ui.widget.ASMenu;
import com.velvora.awe.ui.widget.OHTMLTreeView;
import com.velvora.context.ASUser;
import com.velvora.osf.ExecuteResult;
import com.velvora.osf.common.BizException;
import com.velvora.osf.message.ServiceMessage2;

import java.util.regex.Pattern;

/**
 * 菜单相关服务
 * 
 *
 */
public class MenuService {
	
	/**
	 * 根据角色ID查询菜单对象列表
	 * @param tx
	 * @param request
	 * @param response
	 * @return
	 * @throws A3Exception
	 */
	public ExecuteResult getMenuInfo(JBOTransaction tx,ServiceMessage2 request,ServiceMessage2 response)throws A3Exception{
		String roleId = request.getBody().getString("roleId");
		String flag = request.getBody().getString("flag");
		
		// A missing flag is passed through as null, which the BOS treats as a request for the
		// menus linked to the role.
		QueryResult list = new MenuInfoComp().getMenuInfo(tx, roleId, flag);
		response.getBody().putElement("menuinfo",list);
		return ExecuteResult.createOkResult();
	}
	/**
	 * 获得菜单树节点
	 * @param tx
	 * @param request
	 * @param response
	 * @return
	 * @throws A3Exception
	 */
	public ExecuteResult getMenuTreeModel(JBOTransaction tx,ServiceMessage2 request,ServiceMessage2 response)throws A3Exception{
	    OHTMLTreeView tviTemp = new OHTMLTreeView("系统菜单树");
		// Builds the tree from every AWE_MENU_INFO row, since the where clause 1 = 1 filters
		// nothing, passing SortNo, MenuName, MenuID and IsInuse as the columns the widget uses.
		tviTemp.init(JBOFactory.getBizObjectManager("jbo.awe.AWE_MENU_INFO"), "SortNo", "MenuName", "MenuID", "", "IsInuse", "from O where 1 = 1");
		JsonObject body = new JsonObject();
		body.putElement("MenuTreeModel",tviTemp.getTreeModel());
		// Unlike the other endpoints, the model is set as a free body instead of being added to
		// response.getBody().
		response.setFreeBody(body);
		return ExecuteResult.createOkResult();
	}
	
	/**
	 * 查询配置菜单可见角色的角色树
	 * @param tx
	 * @param request
	 * @param response
	 * @return
	 * @throws A3Exception
	 */
	public ExecuteResult getMenuRoleTree(JBOTransaction tx,ServiceMessage2 request,ServiceMessage2 response)throws A3Exception{
	    OHTMLTreeView tviTemp = new OHTMLTreeView("配置菜单可见角色");
		// Multi-select lets several roles be picked for one menu; only roles with RoleStatus '1'
		// are listed, with name, parentheses and id passed as the display parts.
		tviTemp.MultiSelect = true;
		tviTemp.init(JBOFactory.getBizObjectManager("jbo.awe.AWE_ROLE_INFO"), "RoleID", new String[]{"O.RoleName",
				"(","O.RoleId",")"}, "RoleID", "", "from O where RoleStatus ='1'");
		response.getBody().putElement("MenuRoleTree", tviTemp.getTreeModel());
		return ExecuteResult.createOkResult();
	}
	/**
	 * 获取用户可获的菜单模型数据
	 * @param tx
	 * @param request
	 * @param response
	 * @return
	 * @throws A3Exception
	 */
	public ExecuteResult getUserMenuModel(JBOTransaction tx,ServiceMessage2 request,ServiceMessage2 response)throws A3Exception{
	    String userId = request.getBody().getString("userId");
	    // Without a userId in the request, the current operation context's user is used, or ""
	    // when there is no context.
	    if(userId == null){
	        OperationContext context = OperationContext.currentContext();
	        userId = context!=null?context.getUserId():"";
	    }
	    response.getBody().putElement("MenuModel", ASMenu.getJSONMenu(ASUser.getUser(userId)));
	    return ExecuteResult.createOkResult();
	}
	/**
	 * 菜单关联系统角色配置
	 * @param tx
	 * @param request
	 * @param response
	 * @return
	 * @throws A3Exception
	 */
	public ExecuteResult addMenuRoles(JBOTransaction tx,ServiceMessage2 request,ServiceMessage2 response)throws A3Exception{
		String menuId = request.getBody().getString("menuId");
		String relaValues = request.getBody().getString("relaValues");
		if(StringX.isEmpty(menuId)){
			throw new BizException(1003,new Object[]{"MenuService.addMenuRoles","menuId"});
		}
		// relaValues is the "@"-separated role list that replaces the menu's links; a null value
		// removes all roles from the menu.
		new RoleMenuBos().addMenuRoles(tx, menuId, relaValues);
		return ExecuteResult.createOkResult();
	}
	
	/**
	 * 菜单启用
	 * @param tx
	 * @param request
	 * @param response
	 * @return
	 * @throws A3Exception
	 */
	public ExecuteResult enableMenu(JBOTransaction tx,ServiceMessage2 request,ServiceMessage2 response)throws A3Exception{
		String menuId = request.getBody().getString("menuId");
		String includeSubs = request.getBody().getString("includeSubs");
		if(StringX.isEmpty(menuId)){
			throw new BizException(1003,new Object[]{"MenuService.enableMenu","menuId"});
		}
		// "1" marks the menu enabled; includeSubs "true" extends the change to submenus by SortNo
		// prefix.
		new MenuInfoComp().changeMenuState(null, menuId, "1", includeSubs);
		return ExecuteResult.createOkResult();
	}
	
	/**
	 * 菜单停用
	 * @param tx
	 * @param request
	 * @param response
	 * @return
	 * @throws A3Exception
	 */
	public ExecuteResult disableMenu(JBOTransaction tx,ServiceMessage2 request,ServiceMessage2 response)throws A3Exception{
		String menuId = request.getBody().getString("menuId");
		String includeSubs = request.getBody().getString("includeSubs");
		if(StringX.isEmpty(menuId)){
			throw new BizException(1003,new Object[]{"MenuService.disableMenu","menuId"});
		}
		// "2" marks the menu disabled, with the same includeSubs handling as enableMenu.
		new MenuInfoComp().changeMenuState(null, menuId, "2", includeSubs);
		return ExecuteResult.createOkResult();
	}
	
	/**
	 * 菜单删除
	 * @param tx
	 * @param request
	 * @param response
	 * @return
	 * @throws A3Exception
	 */
	public ExecuteResult deleteMenu(JBOTransaction tx,ServiceMessage2 request,ServiceMessage2 response)throws A3Exception{
		String menuId = request.getBody().getString("menuId");
		if(StringX.isEmpty(menuId)){
			throw new BizException(1003,new Object[]{"MenuService.deleteMenu","menuId"});
		}
		new MenuInfoComp().deleteMenuAndRela(tx, menuId);
		return ExecuteResult.createOkResult();
	}
	
	/**
	 * 判断菜单是否已经存在
	 * @param tx
	 * @param request
	 * @param response
	 * @return
	 * @throws A3Exception
	 */
	public ExecuteResult checkExists(JBOTransaction tx,ServiceMessage2 request,ServiceMessage2 response)throws A3Exception{
		String menuId = request.getBody().getString("menuId");
		// Accepts only letters and digits, so "M01" passes and "M-01" gets the error.
		if (!Pattern.compile("[0-9A-Za-z]*").matcher(menuId).matches()) {
			return ExecuteResult.createCommonError("菜单编号只能包含数字和字母!");
		}
		// The existence check runs with NO_TRANSACTION rather than the passed tx.
		if (new MenuInfoBos().existsObject(JBOTransaction.NO_TRANSACTION, menuId)) {
			return ExecuteResult.createCommonError("该菜单编号已存在!");
		}
		return ExecuteResult.createOkResult();
	}
	
	/**
	 * 通过menuID查找该菜单下分配的角色
	 * @param tx
	 * @param request
	 * @param response
	 * @return
	 * @throws A3Exception
	 */
	public ExecuteResult findRolesByMenuId(JBOTransaction tx,ServiceMessage2 request,ServiceMessage2 response)throws A3Exception{
		String menuId = request.getBody().getString("menuId");
		if(StringX.isEmpty(menuId)){
			throw new BizException(1003,new Object[]{"MenuService.findRolesByMenuId","menuId"});
		}
		// The response's "roles" element holds the RoleID rows linked to the menu.
		response.fillBody("roles", new RoleMenuBos().findRolesByMenuId(tx, menuId));
		return ExecuteResult.createOkResult();
	}
}
