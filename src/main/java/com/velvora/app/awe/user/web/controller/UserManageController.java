/*
 * Spring MVC controller mapping the user-management pages under /AppConfig/OrgUserManage to view
 * templates. Each handler wraps the request in a Page to read parameters and the current user,
 * then builds a ModelAndView through ControllerHelp. It adds root-model entries such as page
 * parameters, mostly gathered in a Json listParams object, and toolbar buttons built from string
 * rows by ItemHelp.getButtonItemArray. Several button rows take their first field, otherwise
 * "true" or "false", from a role check on the current user, and the list and detail pages also
 * bind an ASObjectModel.
 */
package com.velvora.app.awe.user.web.controller;

import com.velvora.are.lang.json.Json;
import com.velvora.awe.Configure;
import com.velvora.awe.control.model.Page;
import com.velvora.awe.dw.ASObjectModel;
import com.velvora.awe.ui.model.ItemHelp;
import com.velvora.awe.web.controller.ControllerBase;
import com.velvora.awe.web.controller.ControllerHelp;
import com.velvora.context.ASOrg;
import com.velvora.context.ASUser;

import java.util.Map;

import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller("awe-userManageController")
@RequestMapping("/AppConfig/OrgUserManage")
public class UserManageController extends ControllerBase{

	/**
	 * 用户角色列表
	 */
	@RequestMapping("/userrolelist.view")
	public ModelAndView userRoleList(HttpServletRequest request, HttpSession session, ServletResponse response) throws Exception {
		//页面转换参数
		Page curPage = new Page(request);
		// UserID names the user whose roles are listed, and curUserId is the logged-in user; both
		// reach the page through listParams.
		String userId = curPage.getParameter("UserID");
		String curUserId = curPage.getUserId();
		
		//定义按钮
		String[][] sButtons = {
				{"true","","Button","保存","保存权限定义信息","saveRightConf()","","","",""},
				{"true","","Button","全选","全选","selectAll()","","","",""},
				{"true","","Button","全不选","全不选","selectNone()","","","",""},
				{"true","","Button","反选","反选","selectInverse()","","","",""},
				{"true","","Button","恢复","恢复","restore()","","","",""},
		};
		//初始化参数
		Json listParams = Json.createObject();
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/UserManage/userrolelist", request);
		
		//页面参数
		listParams.putElement("userId", userId);
		listParams.putElement("curUserId", curUserId);
		
		//组装模型参数
		ControllerHelp.getRootModel(mv).put("listParams", listParams);
		ControllerHelp.getRootModel(mv).put("buttonModels", ItemHelp.getButtonItemArray(sButtons,curPage));
			
		return mv;
	}
	/**
	 * 查看用户资源权限
	 */
	@RequestMapping("/viewuserresources.view")
	public ModelAndView aiewUserResources(HttpServletRequest request, HttpSession session, ServletResponse response) throws Exception{
		Page curPage = new Page(request);
		String userId = curPage.getParameter("UserID");//用户ID
		
		// This overload also takes curPage, unlike userRoleList, and userId is put straight into
		// the root model rather than into a listParams object.
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/UserManage/viewuserresources", curPage, request);
		//欲查看人员ID
		ControllerHelp.getRootModel(mv).put("userId", userId);
		return mv;
	}
	/**
	 * Renders the template with no model entries of its own.
	 */
	@RequestMapping("addmuchuserrole.view")
	public ModelAndView AddMuchUserRole(HttpServletRequest request, HttpSession session, ServletResponse response)throws Exception{
		return ControllerHelp.createModelAndView("/AppConfig/UserManage/addmuchuserrole", request);
	}
	/**
	 * 添加角色
	 */
	@RequestMapping("/adduserrole.view")
	public ModelAndView addUserRole(HttpServletRequest request, HttpSession session, ServletResponse response) throws Exception{
		//页面参数转换
		Page curPage = new Page(request);
		String userId = curPage.getParameter("UserID");//用户ID
		// A missing UserID becomes an empty string, so listParams never holds null for it.
		if(userId==null) userId="";
		String curUserId = curPage.getUserId();//当前用户ID
		ASUser curUser = curPage.getUser();
		//按当前用户所持角色确定角色类别
		String role = "";
		// role comes from the first matching role code in this order, so a user holding both 090
		// and 290 gets 1; with none of the three, it stays empty.
		if(curUser.hasRole("090")){
			role = "1";
		}else if(curUser.hasRole("290")){
			role = "2";
		}else if(curUser.hasRole("490")){
			role = "3";
		}
		
		//定义按钮
		String[][] sButtons = {
				{"true","","Button","恢复","恢复","doDefault()","","","",""},
				{"true","","Button","确定","确定","doQuery()","","","",""},
				{"true","","Button","取消","取消","cancel()","","","",""},
		};
		
        Configure CurConfig = Configure.getInstance(request);
        //页面参数放入JSON中
        Json listParams = Json.createObject();
        // The image path from the request's Configure instance goes to the page under the key url.
        listParams.putElement("url", CurConfig.getImagePath());
        listParams.putElement("userId",userId);
        listParams.putElement("role",role);
        listParams.putElement("curUserId",curUserId);
        
        //返回模型
        ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/UserManage/adduserrole", request);
        ControllerHelp.getRootModel(mv).put("buttonModels", ItemHelp.getButtonItemArray(sButtons, curPage));
        ControllerHelp.getRootModel(mv).put("listParams", listParams);
		return mv;
	}
    /**
	 * 用户维护-Tab页面
	 */
	@RequestMapping("/UserManageMain.view")
	public ModelAndView userManageMain(HttpServletRequest request, HttpSession session, ServletResponse response) throws Exception {
		
		//初始化参数
		return ControllerHelp.createModelAndView("/AppConfig/UserManage/usermanagemain", request);
	}
	
    /**
	 * 人员列表
	 */
	@RequestMapping("/userlist.view")
	public ModelAndView userList(HttpServletRequest request, HttpSession session, ServletResponse response) throws Exception {
		Page curPage = new Page(request);
		ASUser CurUser = curPage.getUser();
		//页面参数转换
		String orgId = curPage.getParameter("OrgID");
		// An absent OrgID becomes empty before ASOrg is looked up with it, and a null sort number
		// is likewise turned into an empty string.
		if(orgId==null) orgId = "";
		
		String sortNo = new ASOrg(orgId).getSortNo();
		if(sortNo==null) sortNo="";
		// SORTNO is the sort number with % appended, e.g. 0101 gives 0101% and an empty sort
		// number gives just %; OrgID is added to the same object only after the view is built.
		Json listParams = Json.createObject().putElement("SORTNO", sortNo+"%");
        
		//定义DW
		ASObjectModel doTemp = new ASObjectModel("UserList");
        
		//定义按钮
		String[][] sButtons = {
				{(CurUser.hasRole("099")||CurUser.hasRole("299"))?"true":"false","","Button","新增","在当前机构中新增人员","my_add()","","","",""},
				{"false","","Button","引入","引入人员至当前机构","my_import()","","","",""},
				{(CurUser.hasRole("099")||CurUser.hasRole("299"))?"true":"false","","Button","停用","从当前机构中删除该人员","my_disable()","","","",""},
				{(CurUser.hasRole("099")||CurUser.hasRole("299"))?"true":"false","","Button","启用","从当前机构中启用该人员","my_enable()","","","",""},
				{"true","","Button","详情","查看用户详情","viewAndEdit()","","","",""},
				{"true","","Button","用户资源","查看用户授权资源","viewResources()","","","",""},
				{(CurUser.hasRole("099")||CurUser.hasRole("299"))?"true":"false","","Button","用户角色","查看并可修改人员角色","viewAndEditRole()","","","",""},
				{(CurUser.hasRole("099")||CurUser.hasRole("299"))?"true":"false","","Button","批量更新角色","批量更新角色","my_Addrole()","","","",""},
				{(CurUser.hasRole("099")||CurUser.hasRole("299"))?"true":"false","","Button","多用户更新角色","多用户更新角色","MuchAddrole()","","","",""},
				{(CurUser.hasRole("099")||CurUser.hasRole("299"))?"true":"false","","Button","初始密码","初始化该用户密码","ClearPassword()","","","",""},
		};
		// The UserList ASObjectModel is passed along with curPage, so the list view is built
		// around that data-window model.
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/UserManage/userlist", curPage, doTemp, request);
		Map<String,Object> root = ControllerHelp.getRootModel(mv);
		listParams.putElement("OrgID", orgId);
		root.put("buttonModels", ItemHelp.getButtonItemArray(sButtons, curPage));
		root.put("listParams", listParams);
		return mv;
	}
	
    /**
	 * 用户维护-详情面板
	 */
	@RequestMapping("/userinfo.view")
	public ModelAndView menuMain(HttpServletRequest request, HttpSession session, ServletResponse response) throws Exception {
		//获取页面参数
		Page curPage = new Page(request);
		
		String userId = curPage.getParameter("UserID");
		// The parameter is read as lower-case orgId here, while userList reads OrgID; both values
		// default to an empty string.
		String orgId = curPage.getParameter("orgId");
		if(userId==null) userId = "";
		if(orgId == null) orgId = "";
		
		ASObjectModel doTemp = new ASObjectModel("UserInfo");
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/UserManage/userinfo", curPage, doTemp, request);
		
		// Save takes its first field from the same 099/299 role check as in userList, while the
		// return row is fixed at "false".
		String[][] sButtons = {
				{(curPage.getUser().hasRole("099")||curPage.getUser().hasRole("299"))?"true":"false","","Button","保存并返回","保存修改","saveRecord()","","","",""},
				{"false","","Button","返回","返回到列表界面","doReturn('Y')","","","",""},
			};
		//页面参数
		ControllerHelp.getRootModel(mv).put("orgId", orgId);
		ControllerHelp.getRootModel(mv).put("userId", userId);
		ControllerHelp.getRootModel(mv).put("buttonModels", ItemHelp.getButtonItemArray(sButtons,curPage));//按钮设置
		return mv;
	}

}
