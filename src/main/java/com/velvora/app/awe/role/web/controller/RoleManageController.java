/*
 * Spring MVC controller mapped under /AppConfig/RoleManage that assembles the views for the role
 * management pages. Each data page wraps the request in a Page, pairs a view path with an
 * ASObjectModel template where a list or form is shown, and puts button definitions and page
 * parameters into the root model. Buttons that change roles are enabled from the current user's
 * role '099'.
 */
package com.velvora.app.awe.role.web.controller;

import com.velvora.are.lang.json.Json;
import com.velvora.awe.Configure;
import com.velvora.awe.control.model.Page;
import com.velvora.awe.dw.ASObjectModel;
import com.velvora.awe.ui.model.ItemHelp;
import com.velvora.awe.web.controller.ControllerBase;
import com.velvora.awe.web.controller.ControllerHelp;

import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

/**
 * @ClassName RoleManageController
 */
@Controller("awe-roleManageController")
@RequestMapping("/AppConfig/RoleManage")
public class RoleManageController extends ControllerBase{
	/**
	 * 角色主页面
	 * @param request - HttpServletRequest
	 * @param response - ServletResponse
	 * @return mo - ModelAndView
	 * @throws Exception
	 */
	@RequestMapping("/RoleManageMain.view")
	public ModelAndView roleMain(HttpServletRequest request,
			ServletResponse response) throws Exception {
		// Only a view path is set; no page object or template is attached.
		ModelAndView mo = ControllerHelp.createModelAndView(
				"/AppConfig/RoleManage/rolemanagemain", request);
		return mo;
	}
	
	/**
	 * 角色列表
	 * @param request - HttpServletRequest
	 * @param response - ServletResponse
	 * @return mo - ModelAndView
	 * @throws Exception 
	 */
	@RequestMapping("/rolelist.view")
	public ModelAndView roleList(HttpServletRequest request,ServletResponse response) throws Exception {
		Page curPage = new Page(request);
		// Data for the list comes from the RoleList template.
		ASObjectModel doTemp = new ASObjectModel("RoleList");
		// In each row the first entry is the flag string, followed by type, label, tooltip and the
		// script function the button calls; the remaining entries are empty. The flag is 'true'
		// for new, delete and cache reload only when the user holds role '099'.
		String[][] sButtons = {
				{curPage.getUser().hasRole("099")?"true":"false","","Button","新增角色","新增一种角色","newRecord()","","","",""},
				{"true","","Button","详情","查看角色情况","viewAndEdit()","","","",""},
				{curPage.getUser().hasRole("099")?"true":"false","","Button","删除","删除该角色","deleteRecord()","","","",""},
				{"true","","Button","角色下用户","查看该角色所有用户","viewUser()","","","",""},
				{"true","","Button","主菜单授权","给角色授权主菜单","my_AddMenu()","","","",""},
				{"true","","Button","多角色菜单授权","给多个角色授权主菜单","much_AddMenu()","","","",""},
			    {curPage.getUser().hasRole("099")?"true":"false","","Button","变更生效","同步缓存中数据使数据库变更生效","reloadCacheRole()","","","",""}
		};
				
		ModelAndView mo = ControllerHelp.createModelAndView("/AppConfig/RoleManage/rolelist", curPage, doTemp, request);
		// getButtonItemArray turns the rows into button models for curPage, stored under
		// buttonModels for the view.
		ControllerHelp.getRootModel(mo).put("buttonModels", ItemHelp.getButtonItemArray(sButtons, curPage));
		
		return mo;
	}
	
	/**
	 * 角色详情
	 * @param request - HttpServletRequest
	 * @param response - ServletResponse
	 * @return mo - ModelAndView
	 * @throws Exception 
	 */
	@RequestMapping("/roleinfo.view")
	public ModelAndView roleInfo(HttpServletRequest request,ServletResponse response) throws Exception{
		Page curPage = new Page(request);
		String roleId = curPage.getParameter("RoleID");
		// A missing RoleID becomes an empty string, so the view always receives a roleId value.
		if(roleId==null){
			roleId="";
		}
		ASObjectModel doTemp = new ASObjectModel("RoleInfo");
		// Only the save button is defined, and it is enabled only for holders of role '099'.
		String[][] sButtons = {
				 {curPage.getUser().hasRole("099")?"true":"false","","Button","保存","保存修改","saveRecord()","","","",""},
		};
		ModelAndView mo = ControllerHelp.createModelAndView("/AppConfig/RoleManage/roleinfo", curPage, doTemp, request);
		ControllerHelp.getRootModel(mo).put("buttonModels", ItemHelp.getButtonItemArray(sButtons, curPage));
		ControllerHelp.getRootModel(mo).put("roleId", roleId);
		return mo;
	}
	
	@RequestMapping("/addmuchrolemenus.view")
	public ModelAndView addMuchRoleMenus(HttpServletRequest request, ServletResponse response) throws Exception {

		// Built from the request alone, with no template or buttons.
		return ControllerHelp.createModelAndView("/AppConfig/RoleManage/addmuchrolemenus",request);
	}
	
	/**
	 * 角色菜单主界面
	 * @param request - HttpServletRequest
	 * @param response - ServletResponse
	 * @return mo - ModelAndView
	 * @throws Exception 
	 */
	@RequestMapping("/addrolemenu.view")
	public ModelAndView addRoleMenu(HttpServletRequest request, ServletResponse response) throws Exception {
		Page curPage = new Page(request);
		String roleId = curPage.getParameter("RoleID");
		// listParams carries the role ID and the configured image path to the addrolemenu view.
		Json listParams = Json.createObject();
		listParams.put("roleId", roleId);
		String[][] sButtons = {
				{"true","","Button","恢复","恢复","doDefault()","","","",""},		
				{"true","","Button","确定","确定","doQuery()","","","",""},		
				{"true","","Button","取消","取消","cancel()","","","",""}
		}; 
		// The image path is read from the Configure instance for this request.
		Configure CurConfig = Configure.getInstance(request);
		  String url=CurConfig.getImagePath();
		listParams.putElement("url", url);
		// The view is built without a Page or template; curPage is used here only to build the
		// buttons.
		ModelAndView mo = ControllerHelp.createModelAndView("/AppConfig/RoleManage/addrolemenu", request);
		ControllerHelp.getRootModel(mo).put("listParams", listParams);
		ControllerHelp.getRootModel(mo).put("buttonModels", ItemHelp.getButtonItemArray(sButtons, curPage));
		return mo;		
	}
	
	/**
	 * 查看角色所有用户
	 * @param request - HttpServletRequest
	 * @param response - ServletResponse
	 * @return mo - ModelAndView
	 * @throws Exception 
	 */
	@RequestMapping("/viewalluserlist.view")
	public ModelAndView allUserList(HttpServletRequest request, ServletResponse response) throws Exception {
		Page curPage = new Page(request);
		String roleId = curPage.getParameter("RoleID");
		// As in roleInfo, a missing RoleID defaults to an empty string.
		if(roleId==null){
			roleId = "";
		}
		ASObjectModel doTemplet = new ASObjectModel("ViewAllUserList");
		// A single export button whose flag is always 'true'.
		String[][] buttons = {
				{"true","","Button","导出Excel","导出Excel","exportAll()","","","",""}		
		};
		Json listParams = Json.createObject();
		// The role ID is exposed under the upper-case key ROLEID, unlike the roleId key used by
		// addRoleMenu.
		listParams.putElement("ROLEID", roleId);
		ModelAndView mo = ControllerHelp.createModelAndView("/AppConfig/RoleManage/viewalluserlist", curPage, doTemplet, request);
		ControllerHelp.getRootModel(mo).put("listParams", listParams);
		ControllerHelp.getRootModel(mo).put("buttonModels", ItemHelp.getButtonItemArray(buttons, curPage));
		return mo;		
	}
}
