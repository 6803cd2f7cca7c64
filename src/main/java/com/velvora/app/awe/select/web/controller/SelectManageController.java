/*
 * Spring MVC controller under /SelectManage that renders the pages for configuring selection
 * dialogs: a frame page, and a list page and a detail page for each of the grid-style and
 * tree-style dialogs. Each list or info handler builds a Page from the request and loads an
 * ASObjectModel by template name. It then passes both to ControllerHelp to get the ModelAndView
 * and adds a button array to that view's root model. List pages also get a heading snippet. Info
 * pages get SelName as JSON and lock that field when it is set.
 */
package com.velvora.app.awe.select.web.controller;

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
@RequestMapping("/SelectManage")
public class SelectManageController extends ControllerBase{

	/**
	 * 选择对话框管理框架页面
	 * @param request
	 * @param response
	 * @return ModelAndView
	 * @throws Exception
	 */
	@RequestMapping("/SelectManageFrame.view")
	public ModelAndView alarmFrame(HttpServletRequest request,ServletResponse response)throws Exception{
		// The frame page needs no data template, so only the view path and request are passed.
		return ControllerHelp.createModelAndView("/AppConfig/SelectManage/SelectManageFrame",request);
	}
	
	@RequestMapping("/GridSelectList.view")
	public ModelAndView gridSelectList(HttpServletRequest request,ServletResponse response)throws Exception{
		Page curPage = new Page(request);
		ASObjectModel doTemp = new ASObjectModel("GridSelectList");
		// ItemHelp.getButtonItemArray turns each row into a button: the fourth and fifth entries
		// are the label and tooltip, and the sixth is the script function the button runs.
		String[][] sButtons = { 
				{"true","All","Button","新增","新增一条记录","newRecord()","","","","" },
				{"true","","Button","详情","查看/修改详情","viewAndEdit()","","","","" },
				{"true","All","Button","删除","删除所选中的记录","deleteRecord()","","","","" }
				};
		// The button array and heading are written into this view's root model, so they can only
		// be added after this call creates it.
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/SelectManage/GridSelectList", curPage, doTemp, request);
		ControllerHelp.getRootModel(mv).put("buttonModels", ItemHelp.getButtonItemArray(sButtons, curPage));
		// Inline HTML heading that labels the page as the list-style selection dialog
		// configuration.
		ControllerHelp.getRootModel(mv).put("wizardHtml", "<div><font size='2pt' color='#930055'>列表选择对话框配置</font></div>");
		return mv;
	}
	
	@RequestMapping("/GridSelectInfo.view")
	public ModelAndView gridSelectInfo(HttpServletRequest request,ServletResponse response)throws Exception{
		Page curPage = new Page(request);
		String selName = curPage.getParameter("SelName");
		// A missing SelName becomes empty, so the equals check and the JSON value never see null.
		// For example, opening the page without the parameter yields SelName "" and leaves the
		// field editable, while SelName=ABC locks it.
		if(selName == null){selName = "";}
		
		ASObjectModel doTemp = new ASObjectModel("GridSelectInfo");
		if(!selName.equals("")){//更新动作，不允许修改selName
			doTemp.setReadOnly("SelName",true);
		}
		
		String[][] sButtons = { 
				{"true","All","Button","保存并返回","保存修改并返回","saveRecordAndReturn()","","","","" },
				{"true","All","Button","保存并新增","保存修改并新增另一条记录","saveRecordAndAdd()","","","","" }
				};
		
		// The SelName, possibly empty, goes to the view as owresult, a JSON object with the single
		// key SelName.
		Json owresult = Json.createObject().putElement("SelName", selName);
			
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/SelectManage/GridSelectInfo", curPage, doTemp, request);
		ControllerHelp.getRootModel(mv).put("buttonModels", ItemHelp.getButtonItemArray(sButtons, curPage));
		ControllerHelp.getRootModel(mv).put("owresult", owresult);
		
		return mv;
	}
	
	@RequestMapping("/TreeViewSelectList.view")
	public ModelAndView treeViewSelectList(HttpServletRequest request,ServletResponse response)throws Exception{
		Page curPage = new Page(request);
		// Same flow as gridSelectList, but with the tree template, view and heading.
		ASObjectModel doTemp = new ASObjectModel("TreeViewSelectList");
		String[][] sButtons = { 
				{"true","All","Button","新增","新增一条记录","newRecord()","","","","" },
				{"true","","Button","详情","查看/修改详情","viewAndEdit()","","","","" },
				{"true","All","Button","删除","删除所选中的记录","deleteRecord()","","","","" }
				};
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/SelectManage/TreeViewSelectList", curPage, doTemp, request);
		ControllerHelp.getRootModel(mv).put("buttonModels", ItemHelp.getButtonItemArray(sButtons, curPage));
		ControllerHelp.getRootModel(mv).put("wizardHtml", "<div><font size='2pt' color='#930055'>树型选择对话框配置</font></div>");
		return mv;
	}
	
	@RequestMapping("/TreeViewSelectInfo.view")
	public ModelAndView treeViewSelectInfo(HttpServletRequest request,ServletResponse response)throws Exception{
		Page curPage = new Page(request);
		String selName = curPage.getParameter("SelName");
		if(selName == null){selName = "";}
		
		// Mirrors gridSelectInfo with the same null-to-empty step and read-only rule; only the
		// template and view are the tree ones.
		ASObjectModel doTemp = new ASObjectModel("TreeViewSelectInfo");
		if(!selName.equals("")){//更新动作，不允许修改selName
			doTemp.setReadOnly("SelName",true);
		}
		
		String[][] sButtons = { 
				{"true","All","Button","保存并返回","保存修改并返回","saveRecordAndReturn()","","","","" },
				{"true","All","Button","保存并新增","保存修改并新增另一条记录","saveRecordAndAdd()","","","","" }
				};
		
		Json owresult = Json.createObject().putElement("SelName", selName);
			
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/SelectManage/TreeViewSelectInfo", curPage, doTemp, request);
		ControllerHelp.getRootModel(mv).put("buttonModels", ItemHelp.getButtonItemArray(sButtons, curPage));
		ControllerHelp.getRootModel(mv).put("owresult", owresult);
		
		return mv;
	}
	
}
