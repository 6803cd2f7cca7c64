/*
 * A Spring MVC controller that builds the corporation list page. It takes the current user and
 * organization from the request's Page, loads the CorporationList object model, and adds three
 * toolbar buttons. It also passes the user and organization ids as list parameters to the
 * CorporationList view template.
 */
package com.velvora.app.awe.corporation.web.controller;

import com.velvora.are.lang.json.Json;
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
@RequestMapping("/Corporation")
public class CorporationManageController extends ControllerBase{

	@RequestMapping(value = "/CorporationList.view")
	public ModelAndView groupPageCatalogList(HttpServletRequest request, ServletResponse response)
			throws Exception {
	
		Page curPage = new Page(request);
		String userId = curPage.getUserId();
		String orgId = curPage.getOrgId();
		ASObjectModel doTemp = new ASObjectModel("CorporationList");
		// Each row describes one button, with its caption and the page script function it runs,
		// for add, save and delete.
		String[][] sButtons = {
				{ "true", "All", "Button", "新增", "当前页面新增", "afterAdd()", "","","", "btn_icon_add" },
				{ "true", "All", "Button", "保存", "保存页面数据", "saveRecord()", "","","", "btn_icon_save"},
				{ "true", "All", "Button", "删除", "", "deleteRecord()", "","","", ""},
				
		};
		// The ids from the current Page reach the view under the name listParams.
		Json listParams = Json.createObject().putElement("userId", userId)
				.putElement("orgId", orgId);
		
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/CorporationManage/CorporationList",
				curPage,  doTemp, request);
		// createModelAndView must run first, because both puts write into the root model of the
		// view it returns.
		ControllerHelp.getRootModel(mv).put("buttonModels",
				ItemHelp.getButtonItemArray(sButtons, curPage));
		ControllerHelp.getRootModel(mv).put("listParams", listParams);
		return mv;
	}
}
