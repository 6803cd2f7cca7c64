/*
 * Renders the server-side pages of the group model configuration screens under /GroupPageManage: a
 * frame, catalog list and edit pages, item list and edit pages, a preview page and its unit
 * container. Most handlers wrap the request in a Page, read query parameters, replace absent ones
 * with empty strings and pass them to the view inside a Json object, listParams for the frame and
 * lists and owresult for edit forms. List and edit handlers also load a named ASObjectModel
 * template and a button set that ItemHelp builds from a string table. The preview handler is the
 * only one that does work beyond assembling the model, asking GroupModelPreviewManager for HTML
 * text on behalf of the current user.
 */
package com.velvora.app.awe.grouppage.web.controller;

import com.velvora.are.lang.json.Json;
import com.velvora.awe.control.model.Page;
import com.velvora.awe.dw.ASObjectModel;
import com.velvora.awe.res.GroupModelManager;
import com.velvora.awe.res.GroupModelPreviewManager;
import com.velvora.awe.ui.model.ItemHelp;
import com.velvora.awe.web.controller.ControllerBase;
import com.velvora.awe.web.controller.ControllerHelp;
import com.velvora.context.ASUser;

import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

/**
 * 模型配置模块
 */
@Controller
@RequestMapping("/GroupPageManage")
public class GroupPageManageController extends ControllerBase{
	
	//页面布局
	@RequestMapping(value="/GroupPageFrame.view")
	public ModelAndView groupPageFrame(HttpServletRequest request,ServletResponse response)throws Exception{
		// Page wraps the request for parameter access and is also handed to createModelAndView, so
		// the view is built from the same page context.
		Page p = new Page(request);
		
		//列表页面查询条件
		String searchType = p.getParameter("SearchType");
		String search=p.getParameter("Search");
		String classifyID = p.getParameter("ClassifyID");
		String groupID=p.getParameter("GroupID");
		
		// Empty-string defaults keep every listParams entry a non-null string, so the view always
		// receives all four keys with string values.
		if(searchType==null) searchType="";
		if(groupID==null) groupID = "";
		if(search==null) search="";
		if(classifyID==null) classifyID="";
		
		Json listParams=Json.createObject();
		listParams.putElement("SearchType", searchType);
		listParams.putElement("Search", search);
		listParams.putElement("ClassifyID", classifyID);
		listParams.putElement("GroupID", groupID);	
		
		// The frame takes no data template, only the view path, the page and the request.
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/GroupPageManage/GroupPageFrame", p, request);
		// listParams is stored in the root model under that key, which is where the view looks it
		// up.
		ControllerHelp.getRootModel(mv).put("listParams", listParams);
		return mv;
	}
	
	//模型分组列表页面
	@RequestMapping(value="/GroupPageCatalogList.view")
	public ModelAndView groupPageCatalogList(HttpServletRequest request,ServletResponse response)throws Exception{
		Page p = new Page(request);
		
		//列表页面查询条件
		String searchType = p.getParameter("SearchType");
		String search=p.getParameter("Search");
		String classifyID = p.getParameter("ClassifyID");
		String groupID=p.getParameter("GroupID");
		// Only GroupID and Search get empty defaults here; SearchType and ClassifyID go into
		// listParams exactly as read from the request.
		if(groupID==null) groupID = "";
		if(search==null) search="";
		
		// The catalog list template is passed to createModelAndView below, binding the list view
		// to it.
		ASObjectModel doTemp = new ASObjectModel("GroupPageCatalogList");
		//定义按钮
		String[][] sButtons ={
				{"true","All","Button","普通新增","弹出新增对话框","newRecord()","","","","btn_icon_add"},
				{"true","All","Button","快速新增","当前页面新增","afterAdd()","","","","btn_icon_add"},
				{"true","All","Button","快速保存","快速保存当前页面","saveRecord()","","","","btn_icon_save"},
				{"true","All","Button","快速复制","快速复制当前记录","quickCopy()","","","",""},
				{"true","All","Button","详情","","viewRecord()","","","",""},
				{"true","All","Button","删除","","deleteRecord()","","","",""},
				{"true","All","Button","检测/预览","","preview()","","","",""}
				};
				
		Json listParams=Json.createObject();
		listParams.putElement("SearchType", searchType);
		listParams.putElement("Search", search);
		listParams.putElement("ClassifyID", classifyID);
		listParams.putElement("GroupID", groupID);
				
		ModelAndView mv= ControllerHelp.createModelAndView("/AppConfig/GroupPageManage/GroupPageCatalogList", p, doTemp, request);
		// Each row of sButtons becomes one button model, built with the page p, and the view reads
		// them under buttonModels.
		ControllerHelp.getRootModel(mv).put("buttonModels", ItemHelp.getButtonItemArray(sButtons,p));
		ControllerHelp.getRootModel(mv).put("listParams", listParams);
		return mv;
	}
	
	//模型分组基本信息编辑页面
	@RequestMapping(value="/GroupPageCatalogInfo.view")
	public ModelAndView groupPageCatalogInfo(HttpServletRequest request,ServletResponse response)throws Exception{
		//配置显示模板
		Page p = new Page(request);
		String groupID=p.getParameter("GroupID");
		// An absent GroupID becomes an empty string, which owresult passes on unchanged to the
		// edit form.
		if(groupID==null) groupID="";
		
		ASObjectModel doTemp = new ASObjectModel("GroupPageCatalogInfo");
		//定义按钮
		String[][] sButtons={
				{"true","All","Button","保存","","saveRecord()","","","",""}
		};
		
		// owresult carries only GroupID, the single value the catalog edit view is given from the
		// request.
		Json owresult=Json.createObject();
		owresult.putElement("GroupID", groupID);
		
		ModelAndView mv=ControllerHelp.createModelAndView("/AppConfig/GroupPageManage/GroupPageCatalogInfo", p, doTemp, request);
		ControllerHelp.getRootModel(mv).put("buttonModels", ItemHelp.getButtonItemArray(sButtons, p));
		ControllerHelp.getRootModel(mv).put("owresult",owresult);
		return mv;
	}
	
	//模型检查/预览页面
	@RequestMapping(value="/GroupPagePreview.view")
	public ModelAndView groupPagePreview(HttpServletRequest request,ServletResponse response) throws Exception{
		Page p= new Page(request);
		// The current user is passed with the group id to the preview manager below.
		ASUser CurUser = p.getUser();
		String groupID=p.getParameter("GroupID");
		if(groupID==null) groupID="";
		
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/GroupPageManage/GroupPagePreview", p, request);
		// GroupID reaches this view as a plain root-model entry rather than inside a Json object.
		ControllerHelp.getRootModel(mv).put("GroupID", groupID);
		
		String text="";
		// Any exception while building or rendering the preview is caught and replaced by a fixed
		// failure text, so the page still renders; the exception itself is neither logged nor
		// shown.
		try{
			GroupModelManager m=new GroupModelPreviewManager(groupID,CurUser);
			text=m.getHtmlText();
		}catch(Exception e){
			text="对不起！配置失败！";
		}
		
		ControllerHelp.getRootModel(mv).put("text", text);
		return mv;
	}
	
	//模型预览单元容器页面
	@RequestMapping(value="/GroupPagePreviewUnit.view")
	public ModelAndView groupPagePreviewUnit(HttpServletRequest request,ServletResponse response) throws Exception{
		// Only the container view is returned; no page, template, parameters or model entries are
		// added.
		return ControllerHelp.createModelAndView("/AppConfig/GroupPageManage/GroupPagePreviewUnit", request);
	}

	//模型项列表页面
	@RequestMapping(value="/GroupPageItemList.view")
	public ModelAndView groupPageItemList(HttpServletRequest request,ServletResponse response) throws Exception{
		Page p= new Page(request);
		
		String groupID = p.getParameter("GroupID");
		String classifyID=p.getParameter("ClassifyID");
		String displayType=p.getParameter("DisplayType");//显示方式
		String search = p.getParameter("Search");
		String searchType = p.getParameter("SearchType");
		
		if(groupID==null) groupID="";
		if(classifyID==null) classifyID="";
		if(displayType==null) displayType="";
		if(search==null) search="";
		if(searchType==null) searchType="";
		
		ASObjectModel doTemp = new ASObjectModel("GroupPageItemList");
		// Example: DisplayType=2 keeps the Attribute2 field visible, while DisplayType=1 or a
		// missing parameter, defaulted to an empty string, hides it.
		if(!"2".equals(displayType)){
			doTemp.setVisible("Attribute2", false);
		}
		//定义按钮
		String[][] sButtons={
				{"true","All","Button","普通新增","","newRecord()","","","","btn_icon_add"},
				{"true","All","Button","快速新增","当前页面新增","quickNewRecord()","","","","btn_icon_add"},
				{"true","All","Button","快速保存","快速保存当前页面","saveRecord()","","","","btn_icon_save"},
				{"true","All","Button","快速复制","","quickCopy()","","","",""},
				{"true","All","Button","详情","","viewRecord()","","","",""},
				{"true","All","Button","删除","","deleteRecord()","","","",""},
				{"true","All","Button","设为默认项","","setDefault()","","","",""}
				};
		
		// Unlike the catalog list, listParams here also carries DisplayType alongside the search
		// state and ids.
		Json listParams=Json.createObject();
		listParams.putElement("DisplayType", displayType);
		listParams.putElement("SearchType", searchType);
		listParams.putElement("Search", search);
		listParams.putElement("ClassifyID", classifyID);
		listParams.putElement("GroupID", groupID);
		
		
		ModelAndView mv=ControllerHelp.createModelAndView("/AppConfig/GroupPageManage/GroupPageItemList", p, doTemp, request);
		ControllerHelp.getRootModel(mv).put("buttonModels", ItemHelp.getButtonItemArray(sButtons,p));
		ControllerHelp.getRootModel(mv).put("listParams", listParams);
		return mv;
	}
	
	//模型项基本信息编辑页面
	@RequestMapping(value="/GroupPageItemInfo.view")
	public ModelAndView groupPageItemInfo(HttpServletRequest request,ServletResponse response)throws Exception{
		// 配置显示模板
		Page p = new Page(request);
		// GroupID and ItemNo together identify one item, the same pair the item endpoints of
		// GroupPageController read.
		String groupID = p.getParameter("GroupID");
		String itemNo = p.getParameter("ItemNo");
		String displayType=p.getParameter("DisplayType");//显示方式
				
		if(groupID==null) groupID="";
		if(itemNo==null) itemNo="";
		if(displayType==null) displayType="";
				
		ASObjectModel doTemp = new ASObjectModel("GroupPageItemInfo");
		//定义按钮
		String[][] sButtons={
				{"true","All","Button","保存","","saveRecord()","","","",""}
		};
			
		// owresult gives the edit form the item's GroupID and ItemNo plus the DisplayType, each
		// defaulted to an empty string when absent.
		Json owresult = Json.createObject();
		owresult.putElement("GroupID", groupID);
		owresult.putElement("ItemNo", itemNo);
		owresult.putElement("DisplayType", displayType);
				
		ModelAndView mv= ControllerHelp.createModelAndView("/AppConfig/GroupPageManage/GroupPageItemInfo", p, doTemp, request);
		ControllerHelp.getRootModel(mv).put("buttonModels", ItemHelp.getButtonItemArray(sButtons, p));
		ControllerHelp.getRootModel(mv).put("owresult", owresult);
		return mv;
	}
}
