/*
 * Serves two admin pages under /DictMsgManage: a plain view page and a list page over the
 * AWEDictErrMsg model. The list handler reads the MsgType parameter, builds a grid model with
 * three toolbar buttons, and adds the buttons and the MsgType filter to the root model of the
 * returned ModelAndView.
 */
package com.velvora.app.awe.dictmsg.web.controller;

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
@RequestMapping("/DictMsgManage")
public class DictMsgManageController extends ControllerBase{

	/**
	 * Renders the DictMsgView template with only the request's Page, and no data model.
	 */
	@RequestMapping(value = "/DictMsgView.view")
	public ModelAndView dictMsgView(HttpServletRequest request, ServletResponse response)
			throws Exception {
		Page curPage = new Page(request);
		return ControllerHelp.createModelAndView("/AppConfig/DictMsgManage/DictMsgView", curPage, request);
	}
	
	@RequestMapping(value = "/DictMsgList.view")
	public ModelAndView dictMsgList(HttpServletRequest request, ServletResponse response)
			throws Exception {
		Page curPage = new Page(request);
		String msgType = curPage.getParameter("MsgType");
		// A missing MsgType becomes an empty string, so listParams never gets a null filter value.
		if(msgType == null) msgType = "";
		ASObjectModel doTemp = new ASObjectModel("AWEDictErrMsg");
		
		// Message type cannot be edited in the grid, so saving a row keeps its type.
		doTemp.setReadOnly("MSGTYPE", true);
		// These rows go unchanged to ItemHelp.getButtonItemArray, which turns them into button
		// items for the current page.
		String[][] sButtons = {
				{ "true", "All", "Button", "快速新增", "当前页面新增", "afterAdd()", "","","", "btn_icon_add" },
				{ "true", "All", "Button", "快速保存", "快速保存当前页面", "saveRecord()", "","","", "btn_icon_save"},
				{ "true", "", "Button", "删除", "删除", "deleteRecord()", "","","", "btn_icon_delete", ""}
		};
		// Passes the (possibly empty) MsgType on to the list template as a filter value.
		Json listParams = Json.createObject();
		listParams.putElement("MsgType", msgType);
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/DictMsgManage/DictMsgList",
				curPage,  doTemp, request);
		
		// These entries are added after the ModelAndView is created, so they sit beside the grid
		// model that createModelAndView set up.
		ControllerHelp.getRootModel(mv).put("buttonModels",
				ItemHelp.getButtonItemArray(sButtons, curPage));
		ControllerHelp.getRootModel(mv).put("listParams", listParams);
		return mv;
	}
}
