/*
 * Spring MVC controller whose three views each render the shared /AppConfig/ConfigTab page and
 * differ only in the tab table stored under "tabs". The privilege tabs cover menus, organizations,
 * users, roles, function points and legal persons. The model tabs cover flow, rating,
 * classification, financial report, alert and formatted report models. The base tabs cover codes,
 * objects, classes, dialogs, dictionary messages, group pages and time differences.
 */
package com.velvora.app.awe.other.web.controller;

import com.velvora.awe.web.controller.ControllerBase;
import com.velvora.awe.web.controller.ControllerHelp;

import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

/**
 * 系统配置标签页
 *
 */
@Controller
@RequestMapping("/AppConfig")
public class ModelConfigController extends ControllerBase{
	
	@RequestMapping("/PrivilegeConfigTab.view")
	public ModelAndView privilegeConfigTab(HttpServletRequest request,ServletResponse respone) throws Exception {
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/ConfigTab", request);
		//设置标签页属性
		String sTabStrip[][] = {
				{"true","主菜单管理","/AppConfig/MenuManage/MenuTree.view","",""},
				{"true","机构管理","/AppConfig/OrgUserManage/OrgManageMain.view","",""},
				{"true","用户管理","/AppConfig/OrgUserManage/UserManageMain.view",""},
				{"true","角色管理","/AppConfig/RoleManage/RoleManageMain.view",""},
				{"true","功能点管理","/AppConfig/URLAuthManage/URLAuthList.view",""},
				{"true","法人管理","/Corporation/CorporationList.view","",""}
		    };
		// Each row holds a flag, the tab title, the target URL and extra cells; the organization
		// tab opens OrgManageController's main view, which falls back to organization "1".
		mv.addObject("tabs", sTabStrip);
		return mv;
	}
	
	@RequestMapping("/ModelConfigTab.view")
	public ModelAndView modelConfigTab(HttpServletRequest request,ServletResponse respone) throws Exception {
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/ConfigTab", request);
		//设置标签页属性
		String sTabStrip[][] = {
				{"true","流程模型","/flowmanage/flowcataloglist.view","",""},
				{"true","评级模型","/EvaluateManage/EvaluateConfigFrame.view","Type=CreditLevel",""},
				{"true","分类模型","/EvaluateManage/EvaluateConfigFrame.view","Type=Classify",""},
				{"true","财务报表模型","/ReportManage/ReportConfigFrame.view","",""},
				{"true","预警场景模型","/AppConfig/AlarmManage/AlarmFrame.view","",""},
				{"true","格式化报告V2模型","/formatdocmanage/formatdoccataloglist.view","",""},
				{"false","格式化报告V1模型","/FormatDoc/V1FDConfig/V1FDModelFrame.jsp","",""},
				{"false","电子合同模型","/AppConfig/EDoc/EDocMain.jsp","",""}
		    };
		
		// Rating and classification share one URL and differ only by the Type value in the fourth
		// cell. The last two rows carry "false" in the first cell, unlike every other row here,
		// and point to .jsp pages rather than .view routes.
		mv.addObject("tabs", sTabStrip);
		return mv;
	}
	
	@RequestMapping("/BaseConfigTab.view")
	public ModelAndView baseConfigTab(HttpServletRequest request,ServletResponse respone) throws Exception {
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/ConfigTab", request);
		//设置标签页属性
		String sTabStrip[][] = {
				{"true","代码管理","/CodeManage/CodeCatalogView.view","",""},
				{"true","对象管理","/ObjectManage/ObjectTypeFrame.view","",""},
				{"true","类及方法","/ClassManage/ClassManageFrame.view","",""},
				{"true","选择对话框","/SelectManage/SelectManageFrame.view","",""},
				{"true","系统信息字典","/DictMsgManage/DictMsgView.view","",""},
				{"true","组合页面","/GroupPageManage/GroupPageFrame.view","",""},
				{"true","时差管理","/TimeDiff/TimeDiffList.view","",""}
		    };
		// The base tabs all carry "true" and no extra parameters.
		mv.addObject("tabs", sTabStrip);
		return mv;
	}
	
}
