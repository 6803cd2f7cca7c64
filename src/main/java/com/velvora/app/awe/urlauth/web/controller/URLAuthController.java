/*
 * Spring MVC controller under /AppConfig/URLAuthManage that serves two views: the role-selection
 * tree page, and the permission-point list page built from the RightPointList object model with
 * its toolbar buttons.
 */
package com.velvora.app.awe.urlauth.web.controller;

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

@Controller
@RequestMapping("/AppConfig/URLAuthManage")
public class URLAuthController extends ControllerBase{

	
	@RequestMapping("/SelectRightRoleTree.view")
	public ModelAndView SelectRightRoleTree(HttpServletRequest request, ServletResponse response) throws Exception {
		
		return ControllerHelp.createModelAndView("/AppConfig/URLAuthManage/SelectRightRoleTree", request);
	}
	
	@RequestMapping("/URLAuthList.view")
	public ModelAndView URLAuthList(HttpServletRequest request,ServletResponse response) throws Exception{
		Page curPage = new Page(request);
		
		ASObjectModel doTemp = new ASObjectModel("RightPointList");
		
		// Styles the AuthRoles column with css_font under the rule condition "true".
		doTemp.addColumnDisplayRule("AuthRoles", "true", "AuthRoles", "css_font");
		
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/URLAuthManage/URLAuthList",curPage,doTemp,request);
		
		// Each row defines one toolbar button with its label, tooltip and the page script function
		// it triggers. The five buttons add, save and delete records, configure visible roles
		// through selectRoles(), and apply the configuration through reloadCacheRole().
		String[][] sButtons = {
				{"true","","Button","新增","新增","newRecord()","","","",""},
				{"true","All","Button","保存","","saveRecord()","","","",""},
				{"true","All","Button","删除","删除所选中的记录","deleteRecord()","","","","btn_icon_delete"},
				{"true", "", "Button", "配置可见角色", "", "selectRoles()", "", "", "", ""},
				{"true", "All", "Button", "配置生效", "数据配置生效", "reloadCacheRole()", "", "", "", ""},
		};
		
		ControllerHelp.getRootModel(mv).put("buttonModels",ItemHelp.getButtonItemArray(sButtons, curPage));
		
		return mv;
	}
	
	
}
