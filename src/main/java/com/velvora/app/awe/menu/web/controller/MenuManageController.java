/*
 * Spring MVC controller for the menu management screens: each handler builds a ModelAndView for a
 * view path under /AppConfig/MenuManage and, where the page has a toolbar, adds a button list
 * under the key buttonModels. MenuInfo also attaches a form model for the MenuInfo object, with
 * input filters on two fields, and passes the requested MenuID on to the view.
 */
package com.velvora.app.awe.menu.web.controller;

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

@Controller("awe-menuManageController")
@RequestMapping("/AppConfig/MenuManage")
public class MenuManageController extends ControllerBase{
	
    @RequestMapping("/MenuTree.view")
	public ModelAndView MenuTree(HttpServletRequest request, ServletResponse response) throws Exception {
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/MenuManage/MenuTree", request);
		Page curPage = new Page(request);
		// One row per toolbar button; ItemHelp turns each row, with its label, hint text and the
		// page script function it calls (such as newRecord()), into a button item for the current
		// page.
		String[][] sButtons = {
				{"true","All","Button","新增","新增一条记录","newRecord()","","","","btn_icon_add"},
				{"true","All","Button","启用","启用该条记录","enableMenu()","","","",""},
				{"true","All","Button","停用","停用该条记录","disableMenu()","","","",""},
				{"true","All","Button","删除","删除所选中的记录","deleteRecord()","","","","btn_icon_delete"},
				{"true","All","Button","配置角色","配置可见角色","selectMenuRoles()","","","",""},
				{"true","All","Button","变更生效","同步缓存使数据变更生效","reloadCacheMenu()","","","",""},
				};
		ControllerHelp.getRootModel(mv).put("buttonModels", ItemHelp.getButtonItemArray(sButtons,curPage));
		return mv;
    }

    @RequestMapping("/SelectMenuRoleTree.view")
	public ModelAndView SelectMenuRoleTree(HttpServletRequest request, ServletResponse response) throws Exception {
		// Plain view with no toolbar or extra model data.
		return ControllerHelp.createModelAndView("/AppConfig/MenuManage/SelectMenuRoleTree", request);
    }
    
    @RequestMapping("/MenuInfo.view")
	public ModelAndView MenuInfo(HttpServletRequest request, ServletResponse response) throws Exception {
    	Page curPage = new Page(request);
    	String sMenuID = curPage.getParameter("MenuID");
    	ASObjectModel doTemp = new ASObjectModel("MenuInfo");
    	// The onkeyup filter drops each character outside the range 0 to z as it is typed, so
    	// "a-1" becomes "a1" because - sorts below 0; &quot; encodes the quotes needed inside the
    	// HTML attribute.
    	doTemp.appendHTMLStyle("MenuID", " onkeyup=\"value=value.replace(/[^0-z]/g,&quot;&quot;) \" onbeforepaste=\"clipboardData.setData(&quot;text&quot;)\" ");
    	// SortNo keeps digits only, both when typing and when pasting, where the clipboard text is
    	// stripped of non-digits first.
    	doTemp.appendHTMLStyle("SortNo", " onkeyup=\"value=value.replace(/[^0-9]/g,&quot;&quot;) \" onbeforepaste=\"clipboardData.setData(&quot;text&quot;,clipboardData.getData(&quot;text&quot;).replace(/[^0-9]/g,&quot;&quot;))\" ");
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/MenuManage/MenuInfo", curPage, doTemp, request);
		ControllerHelp.getRootModel(mv).put("MenuID", sMenuID);
		String[][] sButtons = {
				{"true","All","Button","保存","","saveRecord()","","","",""}
				};
		ControllerHelp.getRootModel(mv).put("buttonModels", ItemHelp.getButtonItemArray(sButtons,curPage));
		return mv;
    }
}
