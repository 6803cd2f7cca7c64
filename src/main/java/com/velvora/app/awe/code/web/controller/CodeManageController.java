/*
 * Renders the code-management pages under /CodeManage. Most handlers read parameters through Page,
 * replace missing ones with empty strings, choose an ASObjectModel, and build a button table. They
 * then put the button models and a JSON parameter object into the root model of the view created
 * by ControllerHelp. The item list and catalog list pages switch object models depending on
 * whether a code number or filter was given. The two info pages always use the same model.
 */
package com.velvora.app.awe.code.web.controller;

import com.velvora.are.lang.json.Json;
import com.velvora.are.lang.json.JsonObject;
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

/**
 * 代码管理前台对象
 * 
 *<br> 1.<a href="/CodeManage/CodeCatalogList.view">代码库查看</a>
 *<br> 2.<a href="/CodeManage/CodeCatalogInfo.view">代码库配置</a>
 *<br> 3.<a href="/CodeManage/CodeItemList.view">代码配置</a>
 *<br> 4.<a href="/CodeManage/CodeItemInfo.view">代码项配置</a>
 */
@Controller
@RequestMapping("/CodeManage")
public class CodeManageController extends ControllerBase {

	/**
	 * 代码分类管理主页面
	 */
	@RequestMapping("/CodeCatalogView.view")
	public ModelAndView codeCatalogView(HttpServletRequest request,ServletResponse response)throws Exception{
    	// Renders the main catalog page without an object model, buttons or parameters.
    	return ControllerHelp.createModelAndView("/AppConfig/CodeManage/CodeCatalogView",request);
	}
	
	/**
	 * 代码项列表
	 */
	@RequestMapping("/CodeItemList.view")
	public ModelAndView classManageFrame(HttpServletRequest request,ServletResponse response)throws Exception{
    	Page curPage = new Page(request);
    	
		//获取参数
    	String codeNo = curPage.getParameter("CodeNo");
		String codeName = curPage.getParameter("CodeName");
    	
		// Defaulting to empty strings keeps the title building and the "".equals checks below free
		// of null.
		if(codeNo == null) codeNo = "";
		if(codeName == null) codeName = "";
		
		// With CodeName "X" and CodeNo "001", the title reads "【X】代码：『001』配置".
		String diaLogTitle = new StringBuilder("【").append(codeName).
				append("】代码：『").append(codeNo).append("』配置").toString();
		
		//根据代码编号选择对象模型
		ASObjectModel doTemp;
		// With no code number the page uses CodeItemList; with one it uses CodeItemList1.
		if("".equals(codeNo)){
			doTemp = new ASObjectModel("CodeItemList");
		}else{
			//定义表单对象模型
			doTemp = new ASObjectModel("CodeItemList1");
		}
		
		// 定义表格中的按钮
		String[][] sButtons = {
				{("".equals(codeNo))?"false":"true","","Button","新增","新增一条记录","newRecord()","","","",""},
				{"true","","Button","详情","查看/修改详情","viewAndEdit()","","","",""},
				{"true","All","Button","删除","删除所选中的记录","deleteRecord()","","","",""} 
        };
		
		// Carries the code number, name and dialog title to the view.
		Json listParams = Json.createObject();
		listParams.putElement("CodeNo", codeNo);
		listParams.putElement("CodeName", codeName);
		listParams.putElement("sDiaLogTitle", diaLogTitle);

    	ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/CodeManage/CodeItemList",curPage, doTemp, request);
    	ControllerHelp.getRootModel(mv).put("buttonModels",ItemHelp.getButtonItemArray(sButtons,curPage));
    	ControllerHelp.getRootModel(mv).put("listParams",listParams);
		return mv;
	}
	
	/**
	 * 代码项配置详情
	 */
	@RequestMapping("/CodeItemInfo.view")
	public ModelAndView codeItemInfo(HttpServletRequest request,ServletResponse response)throws Exception{
    	Page curPage = new Page(request);
    	String diaLogTitle = "";
		String codeNo = curPage.getParameter("CodeNo");
		String itemNo = curPage.getParameter("ItemNo");
		String codeName = curPage.getParameter("CodeName");
		if(codeNo == null) codeNo = "";
		if(itemNo == null) itemNo = "";
		if(codeName == null) codeName = "";
		// Picks one of three titles: no code number gives the new-library title, a code number
		// without an item number gives the new-item title for that code, and both give the
		// view/modify title.
		if(codeNo.equals("")){
			diaLogTitle = "【 代码库新增配置 】";
		}else if(itemNo == null || itemNo.equals("")){
			itemNo = "";
			diaLogTitle = new StringBuilder("代码：【").append(codeNo).append("】新增配置").toString();
		}else{
			diaLogTitle = new StringBuilder("代码：【").append(codeNo).append("】查看修改配置").toString();
		}
		
		//定义表单对象模型
		ASObjectModel doTemp = new ASObjectModel("CodeItemInfo");
		// 定义表格中的按钮
		String[][] sButtons = {
				{"true","All","Button","保存","保存修改","saveRecord()","","","",""},
				{"true","All","Button","保存并新增","保存后新增","saveAndNew()","","","",""} 
		};
		
		// All four values are passed even when empty.
		Json owresult = Json.createObject();
		owresult.putElement("CodeNo", codeNo);
		owresult.putElement("ItemNo", itemNo);
		owresult.putElement("sDiaLogTitle", diaLogTitle);
		owresult.putElement("CodeName", codeName);
		
    	ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/CodeManage/CodeItemInfo",curPage, doTemp, request);
    	ControllerHelp.getRootModel(mv).put("buttonModels",ItemHelp.getButtonItemArray(sButtons,curPage));
    	ControllerHelp.getRootModel(mv).put("owresult",owresult);
    	return mv;
	}
	
	/**
	 * 代码库总览
	 */
	@RequestMapping("/CodeCatalogList.view")
	public ModelAndView codeCatalogList(HttpServletRequest request,ServletResponse response)throws Exception{
    	Page curPage = new Page(request);
    	String codeTypeOne = curPage.getParameter("CodeTypeOne");
		String codeTypeTwo = curPage.getParameter("CodeTypeTwo");
		
		if(codeTypeOne == null) codeTypeOne = "";
		if(codeTypeTwo == null) codeTypeTwo = "";
		
		//根据分类条件选择对象模型
		ASObjectModel doTemp;
		// Only when both filters are empty does the list use CodeCatalogListForAll; either filter
		// alone selects CodeCatalogList.
		if("".equals(codeTypeOne) && "".equals(codeTypeTwo)){
			doTemp = new ASObjectModel("CodeCatalogListForAll");
		}else{
			//定义表单对象模型
			doTemp = new ASObjectModel("CodeCatalogList");
		}
		//定义表格中的按钮
        String[][] sButtons = {
                {"true","All","Button","新增","新增一条记录","newRecord()","","","",""},
                {"true","All","Button","删除","删除所选中的记录","deleteRecord()","","","",""},
                {"true","","Button","详情","查看/修改详情","viewAndEdit()","","","",""},
                {"true","","Button","代码列表","查看/修改代码详情","viewAndEditCode()","","","",""} 
        };
        
        
        // Only non-empty filters are added, so with no filters listParams is an empty object.
        Json listParams = new JsonObject();
        if(codeTypeOne != null && !codeTypeOne.equals("")){
        	listParams.putElement("CodeTypeOne", codeTypeOne);
        }
        if(codeTypeTwo != null && !codeTypeTwo.equals("")){
        	listParams.putElement("CodeTypeTwo", codeTypeTwo);
        }
        
    	ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/CodeManage/CodeCatalogList",curPage, doTemp, request);
    	ControllerHelp.getRootModel(mv).put("buttonModels",ItemHelp.getButtonItemArray(sButtons,curPage));
    	ControllerHelp.getRootModel(mv).put("listParams",listParams);
    	return mv;
	}
	
	/**
	 * 代码库配置
	 */
	@RequestMapping("/CodeCatalogInfo.view")
	public ModelAndView codeCatalogInfo(HttpServletRequest request,ServletResponse response)throws Exception{
    	Page curPage = new Page(request);
		//获取参数
		String codeNo = curPage.getParameter("CodeNo");
		String codeTypeOne = curPage.getParameter("CodeTypeOne");
		String codeTypeTwo = curPage.getParameter("CodeTypeTwo");
		
		// Missing parameters become empty strings before they are placed in owresult.
		if(codeNo == null) codeNo = "";
		if(codeTypeOne == null) codeTypeOne = "";
		if(codeTypeTwo == null) codeTypeTwo = "";
		
		//定义表单对象模型
		ASObjectModel doTemp = new ASObjectModel("CodeCatalogInfo");
		
		//定义表格中的按钮
		String[][] sButtons = {
				{"true","All","Button","保存","保存修改","saveRecord()","","","",""}
		};
		
		// Unlike the catalog list, this page passes all three values even when they are empty.
		Json owresult = new JsonObject();
		owresult.putElement("CodeNo", codeNo);
		owresult.putElement("CodeTypeOne", codeTypeOne);
		owresult.putElement("CodeTypeTwo", codeTypeTwo);
		
    	ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/CodeManage/CodeCatalogInfo",curPage, doTemp, request);
    	ControllerHelp.getRootModel(mv).put("buttonModels",ItemHelp.getButtonItemArray(sButtons,curPage));
    	ControllerHelp.getRootModel(mv).put("owresult",owresult);
    	return mv;
	}
}
