/*
 * Spring MVC controller under /Common/SecurityAudit that renders the audit pages listed in the
 * service's tree. Each handler uses ControllerHelp to build a ModelAndView for a template under
 * /AppConfig/SecurityAudit. List pages first wrap the request in a Page and create an
 * ASObjectModel naming a list definition. Some also set a default where clause that applies only
 * when the user has entered no filter. Extra template data is attached with addObject or placed
 * into the root model from ControllerHelp.getRootModel.
 */
package com.velvora.app.awe.securityaudit.web.controller;

import com.velvora.app.awe.securityaudit.comp.SecurityAuditComp;
import com.velvora.are.lang.DateX;
import com.velvora.are.lang.json.Json;
import com.velvora.awe.control.model.Page;
import com.velvora.awe.dw.ASObjectModel;
import com.velvora.awe.web.controller.ControllerBase;
import com.velvora.awe.web.controller.ControllerHelp;
import com.velvora.context.ASUser;

import java.util.Date;

import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/Common/SecurityAudit")
public class SecurityAuditController extends ControllerBase {

	/**
	 * 安全信息汇总
	 * 
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/AuditInfoTotal.view")
	public ModelAndView auditInfoTotal(HttpServletRequest request,ServletResponse response) throws Exception {
		Page curPage = new Page(request);
		// The summary page reuses the AuditOptionLogList definition and, when no filter is given,
		// shows only today's rows.
		ASObjectModel doTemp = new ASObjectModel("AuditOptionLogList");
		// The clause is appended to the list's where condition and matches BeginTime values
		// starting with today's date in DateX's default format.
		doTemp.setJboWhereWhenNoFilter(" and BeginTime like '" + DateX.format(new Date()) + "%'");
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/SecurityAudit/AuditInfoTotal", curPage, doTemp, request);
		// Two separate comp instances are used, and both run their queries on every page load, so
		// the counters and the online list reflect the moment of rendering.
		mv.addObject("auditInfo",new SecurityAuditComp().getAuditInfo());
		mv.addObject("onlineUserList",new SecurityAuditComp().getOnlineUserList());
		return mv;
	}

	/**
	 * 进入安全选项设置列表页面
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/AuditOptionList.view")
	public ModelAndView auditOptionList(HttpServletRequest request,ServletResponse response) throws Exception {
		// This page has no Page or list model; the whole option array is passed to the template as
		// auditOptions.
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/SecurityAudit/AuditOptionList", request);
		mv.addObject("auditOptions",new SecurityAuditComp().findAuditOptions());
		return mv;
	}
	
	/**
	 * 查看安全选项信息
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/AuditOptionShow.view")
	public ModelAndView auditOptionShow(HttpServletRequest request,ServletResponse response) throws Exception {
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/SecurityAudit/AuditOptionShow", request);
		// The data is the same as on the settings list; only the template differs.
		mv.addObject("auditOptions",new SecurityAuditComp().findAuditOptions());
		return mv;
	}
	
	/**
	 * 安全选项变更记录列表
	 * 
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/AuditOptionLogList.view")
	public ModelAndView auditOptionLogList(HttpServletRequest request,ServletResponse response) throws Exception {
		Page curPage = new Page(request);
		ASObjectModel doTemp = new ASObjectModel("AuditOptionLogList");
		// Unfiltered, the option change log defaults to entries whose BeginTime starts with
		// today's date.
		doTemp.setJboWhereWhenNoFilter(" and BeginTime like '" + DateX.format(new Date()) + "%'");
		return ControllerHelp.createModelAndView("/AppConfig/SecurityAudit/AuditOptionLogList", curPage, doTemp, request);
	}
	
	/**
	 * 综合查询主框架
	 * 
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/AuditQueryMain.view")
	public ModelAndView auditQueryMain(HttpServletRequest request,ServletResponse response) throws Exception {
		return ControllerHelp.createModelAndView("/AppConfig/SecurityAudit/AuditQueryMain", request);
	}

	/**
	 * 用户角色变更记录列表
	 * 
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/AuditUserChangeList.view")
	public ModelAndView auditUserChangeList(HttpServletRequest request,ServletResponse response) throws Exception {
		Page curPage = new Page(request);
		ASUser curUser = curPage.getUser();
		ASObjectModel doTemp = new ASObjectModel("AuditUserChangeList");
		// Unfiltered, the list shows only today's changes whose userID is the logged-in user's id,
		// taken from the Page.
		doTemp.setJboWhereWhenNoFilter(" and BeginTime like '" + DateX.format(new Date()) + "%' and userID='"+curUser.getUserID()+"'");
		
		return ControllerHelp.createModelAndView("/AppConfig/SecurityAudit/AuditUserChangeList", curPage,doTemp, request);
	}
	
	@RequestMapping("/AuditUserLogonFrame.view")
	public ModelAndView AuditUserLogonFrame(HttpServletRequest request, ServletResponse response) throws Exception {
		return ControllerHelp.createModelAndView("/AppConfig/SecurityAudit/AuditUserLogonFrame", request);
	}

	/**
	 * 用户登录记录列表
	 * 
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/AuditUserLogonList.view")
	public ModelAndView auditUserLogonList(HttpServletRequest request,ServletResponse response) throws Exception {
		Page curPage = new Page(request);
		String sUserID = curPage.getParameter("UserID");
		// A missing UserID becomes an empty string, so listParams always carries the key.
		if(sUserID==null) sUserID="";
		ASObjectModel doTemp = new ASObjectModel("AuditUserLogonList");
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/SecurityAudit/AuditUserLogonList", curPage, doTemp, request);
		Json listParams = Json.createObject().putElement("UserID",sUserID);
		// listParams goes into the root model, so the list template can pass UserID on as a query
		// parameter.
		ControllerHelp.getRootModel(mv).put("listParams",listParams);
		return mv;
	}
	
	/**
	 * 用户当日页面访问情况
	 * 
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/AuditUserPageList.view")
	public ModelAndView auditUserPageList(HttpServletRequest request,ServletResponse response) throws Exception {
		Page curPage = new Page(request);
		ASObjectModel doTemp = new ASObjectModel("AuditUserPageList");
		// "1 = 2" is never true, so the list starts empty until the user supplies query
		// conditions; the notice below asks for them.
		doTemp.setJboWhereWhenNoFilter(" and 1 = 2 ");
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/SecurityAudit/AuditUserPageList", curPage, doTemp, request);
		String sToday = DateX.format(new Date(),"yyyy/MM/dd");
		// STODAY is today's yyyy/MM/dd date plus %, a prefix pattern of the same form as the Day
		// parameter in SecurityAuditComp.
		Json listParams = Json.createObject().putElement("STODAY",sToday+"%");
		//提示页面
		 String  sASWizardHtml = "<font color=red>本页面数据量较大，请通过查询条件查询</font>";
		 ControllerHelp.getRootModel(mv).put("wizardHtml",  sASWizardHtml);
		 ControllerHelp.getRootModel(mv).put("listParams",listParams);
		return mv;
	}

	/**
	 * 登录记录列表
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/UserLogonWelcomeList.view")
	public ModelAndView userLogonWelcomeList(HttpServletRequest request,ServletResponse response) throws Exception {
		Page curPage = new Page(request);
		ASObjectModel doTemp = new ASObjectModel("UserLogonWelcomeList");
		// Same approach as the page list: no rows are shown until a filter is entered, and no list
		// parameters are set.
		doTemp.setJboWhereWhenNoFilter(" and 1=2 ");
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/SecurityAudit/UserLogonWelcomeList", curPage, doTemp, request);
		//提示页面
		 String  sASWizardHtml = "<font color=red>本页面数据量较大，请通过查询条件查询</font>";
		 // The notice goes into the root model under wizardHtml for the template to display above
		 // the empty list.
		 ControllerHelp.getRootModel(mv).put("wizardHtml",  sASWizardHtml);
		return mv;
	}

}
