/*
 * Serves the pages under /ClassManage for maintaining component classes and their methods: a frame
 * page, a class list, a class detail form, a method list and a method detail form. Each handler
 * builds a Page from the request and returns a view made by ControllerHelp. Where a list or form
 * is shown, it first builds an ASObjectModel from a named template. List and form handlers also
 * put button rows into the root model, and some add a Json of values for the page to echo back. A
 * missing or empty ClassName puts the detail pages into new-record mode and hides the method
 * list's add button.
 */
package com.velvora.app.awe.classmethod.web.controller;

import com.velvora.are.lang.json.Json;
import com.velvora.awe.control.model.Page;
import com.velvora.awe.dw.ASObjectModel;
import com.velvora.awe.ui.model.ItemHelp;
import com.velvora.awe.web.controller.ControllerBase;
import com.velvora.awe.web.controller.ControllerHelp;

import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.ModelAndView;

@RestController
@RequestMapping(value = "/ClassManage")
public class ClassManageController extends ControllerBase {
	
	//跳转到 系统组件配置 ClassCatalogList ClassMethodList 的框架
	@RequestMapping("/ClassManageFrame.view")
	public ModelAndView classManageFrame(HttpServletRequest request ,ServletResponse response) throws Exception{
		Page curPage = new Page(request);
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/ClassManage/ClassManageFrame", curPage,
				request);
		return mv;
	}
	
	
	//系统组件列表
	@RequestMapping("/ClassCatalogList.view")
	public ModelAndView classCatalogList(HttpServletRequest request ,ServletResponse response) throws Exception{
		Page curPage = new Page(request);
		String sClassName = curPage.getParameter("ClassName");
		// A missing ClassName becomes an empty string, so the check below and later code always
		// have a string to work with.
		if (sClassName == null) sClassName = "";
		
		ASObjectModel doTemp = new ASObjectModel(("ClassCatalogList"));
		// The filter is added only for a non-empty name. Each single quote is doubled before the
		// name is spliced into the JBO where clause, so a'b becomes ClassName='a''b'.
		if(sClassName != null && !sClassName.equals("")) {
			// 单引号转义，防止拼接条件被注入
			doTemp.appendJboWhere(" AND ClassName='"+sClassName.replace("'", "''")+"'");
		}
		// Each row describes one button, and its first column is the string "true" or "false".
		// Here the save row carries "false" and the other three carry "true".
		String[][] sButtons = {
				{"true", "All", "Button", "新增", "新增一条记录","newRecord()","","","",""},
				{"true","","Button","详情","查看/修改详情","viewAndEdit()","","","",""},
				{"false", "All", "Button", "保存", "保存修改","saveRecord()","","","",""},
				{"true","All", "Button", "删除", "删除所选中的记录","deleteRecord()","","","",""}
		};
		
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/ClassManage/ClassCatalogList", curPage,
				doTemp, request);
		// buttonModels is the root-model key under which every list and form handler in this class
		// puts its button items.
		ControllerHelp.getRootModel(mv).put("buttonModels", ItemHelp.getButtonItemArray(sButtons, curPage));
		return mv;
	}
	
	//系统组件新增页面
	@RequestMapping("ClassCatalogInfo.view")
	public ModelAndView classCatalogInfo(HttpServletRequest request ,ServletResponse response) throws Exception{
		Page curPage = new Page(request);
		//登录用户编号，及所属机构编号
		String sUserID = curPage.getUserId();
		String sInputOrg = curPage.getOrgId();
		//请求传参 组件配置列表的组件编号及描述
		String sClassName = curPage.getParameter("ClassName");
		String sClassDescribe = curPage.getParameter("ClassDescribe");
		
		String sDiaLogTitle = "";
		// An absent or empty name means a new class, so the title says so. Otherwise the title
		// joins the passed description with the class name.
		if(sClassName == null || sClassName.length() == 0) {
			sClassName = "";
			sDiaLogTitle = "【 类新增 】";
		}else {
			// 请求传参 组件配置列表的组件描述
			sDiaLogTitle = "【"+sClassDescribe+"】类名：『"+sClassName+"』查看修改配置";
		}
		ASObjectModel doTemp = new ASObjectModel(("ClassCatalogInfo"));
		// When an existing class is opened, its name is made read-only, so the key of the record
		// being viewed cannot be edited on the form.
		if (!("").equals(sClassName)) {
			doTemp.setReadOnly("ClassName", true);
		}
		
		// 底行按钮
		String[][] sButtons = {
				{"true","All","Button","保存","保存修改","saveRecord()","","","",""},
				{"true","All","Button","保存并新增","保存修改并新增另一条记录","saveRecordAndAdd()","","","",""}
				
		};
		// 输入内容回显的 Json格式
		Json owresult = Json.createObject();
		// These values go into the root model as owresult. The page must read them under exactly
		// these key names, including diaLogTietle.
		owresult.putElement("ClassDescribe", sClassDescribe);
		owresult.putElement("ClassName", sClassName);
		owresult.putElement("diaLogTietle", sDiaLogTitle);
		owresult.putElement("InputOrg", sInputOrg);
		owresult.putElement("InputUser", sUserID);
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/ClassManage/ClassCatalogInfo", curPage,doTemp, request);
		ControllerHelp.getRootModel(mv).put("buttonModels", ItemHelp.getButtonItemArray(sButtons, curPage));
		ControllerHelp.getRootModel(mv).put("owresult", owresult);
		return mv;
	}
	
	
	//系统组件类配置
	@RequestMapping("ClassMethodList.view")
	public ModelAndView classMethodList(HttpServletRequest request ,ServletResponse response) throws Exception{
		Page curPage = new Page(request);
		String sClassName = curPage.getParameter("ClassName");
		String sClassDescribe = curPage.getParameter("ClassDescribe");
		if (sClassName == null) sClassName = "";
		ASObjectModel doTemp = new ASObjectModel("ClassMethodList");
		// 底行按钮
		// 如果类名为不空，就显示 新增按钮
		String[][] sButtons = {
				{ sClassName.equals("") ? "false" : "true", "", "Button", "新增", "新增一条记录", "newRecord()", "", "", "","" },
				{"true","","Button","详情","查看/修改详情","viewAndEdit()","","","",""},
				{"true", "All", "Button", "删除", "删除所选中的记录", "deleteRecord()", "", "", "","" }
		};
		// 输入内容回显的 Json格式
		Json listParms = Json.createObject();
		// listParams carries the selected class's name and description to the list page.
		listParms.putElement("ClassName", sClassName);
		listParms.putElement("ClassDescribe", sClassDescribe);
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/ClassManage/ClassMethodList", curPage, doTemp,request);
		ControllerHelp.getRootModel(mv).put("buttonModels", ItemHelp.getButtonItemArray(sButtons, curPage));
		ControllerHelp.getRootModel(mv).put("listParams", listParms);
		return mv;
	}
	
	@RequestMapping(value = "/ClassMethodInfo.view")
	public ModelAndView classMethodInfo(HttpServletRequest request,ServletResponse response) throws Exception {
		Page curPage = new Page(request);
		//取请求参
		String sClassName = curPage.getParameter("ClassName");
		String sMethodName = curPage.getParameter("MethodName");
		if(sClassName == null) sClassName ="";
		if(sMethodName == null) sMethodName ="";
		// 详情窗口抬头显示
		String sDiaLogTitle = "";
		// The title is chosen in this order: with no class name, the page is for a new class and
		// method. With a class name but no method name, it adds a method to that class;
		// ClassName=Foo gives 类【Foo】方法新增配置. With both names, it views and edits that method.
		if(sClassName.equals("")) {
			sDiaLogTitle = "【 新类新方法新增配置 】";
		}else if(sMethodName.equals("")) {
			sDiaLogTitle = "类【"+sClassName+"】方法新增配置";
		}else {
			sDiaLogTitle = "类【"+sClassName+"】的方法【 "+sMethodName+"】查看修改配置";
		}
		// 底行按钮
		String[][] sButtons = {
				{ "true", "All", "Button", "保存并返回", "保存修改并返回", "saveRecordAndReturn()", "", "", "","" },
				{ "true", "All", "Button", "保存并新增", "保存修改并新增另一条记录", "saveRecordAndAdd()", "", "", "","" }
		};
		// 详情回显内容Json
		Json owresult = Json.createObject();
		owresult.putElement("ClassName", sClassName);
		owresult.putElement("MethodName", sMethodName);
		owresult.putElement("sDiaLogTitle", sDiaLogTitle);
		
		ASObjectModel doTemp = new ASObjectModel("ClassMethodInfo");
		// The class name is pre-filled as the form default, so a method added from a class's list
		// starts under that class.
		doTemp.setDefaultValue("ClassName", sClassName);
		// Once an existing method is opened, its name field is locked.
		if(!(sMethodName.equals(""))) doTemp.setReadOnly("METHODNAME", true);
		
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/ClassManage/ClassMethodInfo", curPage, doTemp,request);
		ControllerHelp.getRootModel(mv).put("buttonModels", ItemHelp.getButtonItemArray(sButtons, curPage));
		ControllerHelp.getRootModel(mv).put("owresult", owresult);
		return mv;
	}

}
