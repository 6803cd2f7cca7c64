/*
 * Spring MVC controller for the organization management pages under /AppConfig/OrgUserManage. The
 * main view passes the chosen OrgID through to its page. The list view turns that ID's sort number
 * into list parameters and adds new, detail and delete buttons. The info view builds the OrgInfo
 * form, locking OrgID and OrgLevel when an existing organization is opened and always requiring
 * Status.
 */
package com.velvora.app.awe.org.web.controller;

import com.velvora.are.lang.json.Json;
import com.velvora.awe.control.model.Page;
import com.velvora.awe.dw.ASObjectModel;
import com.velvora.awe.ui.model.ItemHelp;
import com.velvora.awe.web.controller.ControllerBase;
import com.velvora.awe.web.controller.ControllerHelp;
import com.velvora.context.ASOrg;

import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

/**
 * 机构管理
 */
@Controller("awe-orgManageController")
@RequestMapping("/AppConfig/OrgUserManage")
public class OrgManageController extends ControllerBase{
	
	@RequestMapping("/OrgManageMain.view")
	public ModelAndView OrgManageMain(HttpServletRequest request,HttpSession session,ServletResponse respone) throws Exception {
		Page curPage = new Page(request);
		String orgID = curPage.getParameter("OrgID");
		// With no OrgID parameter the page opens on organization "1".
		if(orgID == null) orgID = "1";
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/OrgManage/orgmanagemain", curPage , request);
		mv.addObject("OrgID",orgID);
		return mv;
	}
	
	@RequestMapping("/OrgList.view")
	public ModelAndView OrgList(HttpServletRequest request,ServletResponse respone) throws Exception {
		Page curPage = new Page(request);
		String orgID = curPage.getParameter("OrgID");
		String sortNo = new ASOrg(orgID).getSortNo();
		// A missing sort number becomes empty, so the pattern built below is just "%".
		if(sortNo == null) sortNo = "";
		ASObjectModel doTemp = new ASObjectModel("OrgList");
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/OrgManage/orglist", curPage,doTemp , request);
		String sButtons[][] = {
			    {"true","","Button","新增","新增一条记录","newRecord()","","","",""},
				{"true","","Button","详情","查看/修改详情","viewAndEdit()","","","",""},
				{"true","","Button","删除","删除所选中的记录","deleteRecord()","","","",""}
		    };
		// 上级机构编号
		Json listParams = Json.createObject().putElement("orgId",orgID).putElement("sortNo",sortNo+"%");
		// The sortNo parameter is a prefix pattern: sort number "0102" becomes "0102%", covering
		// that organization and every sort number beginning with it.
		ControllerHelp.getRootModel(mv).put("listParams", listParams);
		ControllerHelp.getRootModel(mv).put("buttonModels", ItemHelp.getButtonItemArray(sButtons, curPage));
		return mv;
	}
	
	@RequestMapping("/OrgInfo.view")
	public ModelAndView OrgInfo(HttpServletRequest request,ServletResponse respone) throws Exception {
		Page curPage = new Page(request);
		String orgID = curPage.getParameter("CurOrgID");
		ASObjectModel doTemp = new ASObjectModel("OrgInfo");
		// Only a non-empty CurOrgID marks an existing organization; a new record leaves OrgID and
		// OrgLevel editable.
		if(orgID!=null&&!"".equals(orgID)){
			// 机构代码和机构级别为只读
			doTemp.setReadOnly("OrgID,OrgLevel",true);
		}
		// 默认设置状态为必须项
		doTemp.setRequired("Status",true);
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/OrgManage/orginfo", curPage,doTemp , request);
		// The save button's first cell is "true" only when the current user holds role "099",
		// otherwise "false".
		String sButtons[][] = {
			    {curPage.getUser().hasRole("099")?"true":"false","","Button","保存并返回","保存修改","saveRecord()","","","","btn_icon_save"}
		    };
		ControllerHelp.getRootModel(mv).put("orgId", orgID);
		ControllerHelp.getRootModel(mv).put("buttonModels", ItemHelp.getButtonItemArray(sButtons, curPage));
		return mv;
	}
	
}
