/*
 * Spring MVC handlers under /EvaluateManage build the views for configuring evaluation models and
 * catalogs. Each handler reads request parameters through a Page and may build an ASObjectModel by
 * name. It defines its buttons as rows of strings and passes the view path, Page, model and
 * request to ControllerHelp.createModelAndView. Extra values such as listParams, buttonModels or
 * plain strings are then put into the root model of the returned ModelAndView. The handlers share
 * no fields, so each works only from its own request.
 */
package com.velvora.app.awe.evaluate.web.controller;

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
@RequestMapping("/EvaluateManage")
public class EvaluateManageController extends ControllerBase {

	/**
	 * Returns the main configurator view without building a Page or object model, so no request
	 * parameters are read.
	 */
	@RequestMapping("/ModelConfiguratorMain.view")
	public ModelAndView modelConfiguratorMain(HttpServletRequest request,ServletResponse response) throws Exception{
		return ControllerHelp.createModelAndView("/AppConfig/EvaluateManage/ModelConfigMain",request);
	}
	
	@RequestMapping("/EvaluateConfigFrame.view")
	public ModelAndView evaluateConfigFrame(HttpServletRequest request,ServletResponse response) throws Exception{
		Page curPage = new Page(request);
		// Type is not defaulted here, so when the parameter is absent listParams carries whatever
		// Page.getParameter returns, not an empty string.
		String type = curPage.getParameter("Type");
		Json listParams = Json.createObject().putElement("Type", type);
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/EvaluateManage/EvaluateConfigFrame",curPage,request);	
		// The root model comes from the returned mv, so values can only be added after
		// createModelAndView has run.
		ControllerHelp.getRootModel(mv).put("listParams",listParams);
		return mv;
	}
	
	/**
	 * Follows the same steps as evaluateConfigFrame and differs only in the view path.
	 */
	@RequestMapping("/EvaluateCatalogFrame.view")
	public ModelAndView evaluateCatalogFrame(HttpServletRequest request,ServletResponse response) throws Exception{
		Page curPage = new Page(request);
		String type = curPage.getParameter("Type");
		Json listParams = Json.createObject().putElement("Type", type);
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/EvaluateManage/EvaluateCatalogFrame",curPage,request);	
		ControllerHelp.getRootModel(mv).put("listParams",listParams);
		return mv;
	}
	@RequestMapping("/EvaluateModelList.view")
	public ModelAndView evaluateModelList(HttpServletRequest request,ServletResponse response) throws Exception{
		Page curPage = new Page(request);
		String modelNo = curPage.getParameter("ModelNo");
        // Defaulting to an empty string means listParams below holds ModelNo "" instead of null,
        // and the where-clause step is skipped.
        if (modelNo == null) modelNo = "";
        
		// Without a ModelNo the list has no extra filter; with ModelNo O'K the appended clause is
		// " and ModelNo='O''K'".
		ASObjectModel doTemp = new ASObjectModel("EvaluateModelList");
        // single quotes are doubled so the value stays inside the SQL literal
        if (modelNo!=null && !modelNo.equals("")) doTemp.appendJboWhere(new StringBuilder().append(" and ModelNo='").append(modelNo.replace("'", "''")).append("'").toString());
		// Each button row has ten columns; ItemHelp.getButtonItemArray turns the rows into button
		// models using curPage, and the second column is "All" for add and delete but empty for
		// the details button.
		String[][] sButtons = 
        {
				{"true","All","Button","新增","新增一条记录","newRecord()","","","",""},
				{"true","","Button","详情","查看/修改详情","viewAndEdit()","","","",""},
				{"true","All","Button","删除","删除所选中的记录","deleteRecord()","","","",""},
		};
		Json listParams = Json.createObject().putElement("ModelNo", modelNo);
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/EvaluateManage/EvaluateModelList",curPage,doTemp,request);
		ControllerHelp.getRootModel(mv).put("buttonModels",ItemHelp.getButtonItemArray(sButtons, curPage));
		ControllerHelp.getRootModel(mv).put("listParams",listParams);
		return mv;
	}
	
	@RequestMapping("/EvaluateModelInfo.view")
	public ModelAndView evaluateModelInfo(HttpServletRequest request,ServletResponse response) throws Exception{
		Page curPage = new Page(request);
		String modelNo = curPage.getParameter("ModelNo");
		// ItemNo does not filter the model; it is only passed to the view through the root model,
		// next to ModelNo.
		String itemNo = curPage.getParameter("ItemNo");
        if (modelNo == null) modelNo = "";
        if (itemNo == null) itemNo = "";
        
		ASObjectModel doTemp = new ASObjectModel("EvaluateModelInfo");
        // single quotes are doubled so the value stays inside the SQL literal
        if (modelNo!=null && !modelNo.equals("")) doTemp.appendJboWhere(new StringBuilder().append(" and ModelNo='").append(modelNo.replace("'", "''")).append("'").toString());
		String[][] sButtons = 
        {
				{"true","All","Button","保存并返回","保存修改并返回","saveRecordAndReturn()","","","",""},
				{"true","All","Button","保存并新增","保存修改并新增另一条记录","saveRecordAndAdd()","","","",""},
		};
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/EvaluateManage/EvaluateModelInfo",curPage,doTemp,request);
		ControllerHelp.getRootModel(mv).put("buttonModels",ItemHelp.getButtonItemArray(sButtons, curPage));
		// Both strings are put already defaulted, so the root model never receives null for
		// ModelNo or ItemNo.
		ControllerHelp.getRootModel(mv).put("ModelNo",modelNo);
		ControllerHelp.getRootModel(mv).put("ItemNo",itemNo);
		return mv;
	}
	
	@RequestMapping("/EvaluateCatalogList.view")
	public ModelAndView evaluateCatalogList(HttpServletRequest request,ServletResponse response) throws Exception{
		Page curPage = new Page(request);
		String type = curPage.getParameter("Type");
        if (type == null) type = "";
        
		// Starts from a no-argument model, which is replaced by EvaluateCatalogList1 when Type is
		// Classify or EvaluateCatalogList when it is CreditLevel. Any other value, including a
		// missing Type defaulted to "", keeps the no-argument model.
		ASObjectModel doTemp = new ASObjectModel();
		if("Classify".equals(type)){
        	doTemp = new ASObjectModel("EvaluateCatalogList1");
        }else if("CreditLevel".equals(type)){
        	doTemp = new ASObjectModel("EvaluateCatalogList");
        }
		// The last row's first column is computed: it is "true" only when Type is Classify, while
		// the other three rows hard-code "true".
		String[][] sButtons = 
        {
				{"true","All","Button","新增","新增一条记录","newRecord()","","","",""},
				{"true","All","Button","删除","删除所选中的记录","deleteRecord()","","","",""},
				{"true","","Button","模型列表","查看/修改模型列表","viewModelList()","","","",""},
				{"Classify".equals(type)? "true":"false","","Button","决策流模型设置","决策流模型设置","viewClassifyCatalogList()","","","",""},
		};
		Json listParams = Json.createObject().putElement("Type", type);
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/EvaluateManage/EvaluateCatalogList",curPage,doTemp,request);
		ControllerHelp.getRootModel(mv).put("buttonModels",ItemHelp.getButtonItemArray(sButtons, curPage));
		ControllerHelp.getRootModel(mv).put("listParams",listParams);
		return mv;
	}
	
	@RequestMapping("/EvaluateCatalogInfo.view")
	public ModelAndView evaluateCatalogInfo(HttpServletRequest request,ServletResponse response) throws Exception{
		Page curPage = new Page(request);
		String modelNo = curPage.getParameter("ModelNo");
        if (modelNo == null) modelNo = "";
        
        String type = curPage.getParameter("Type");
        if (type == null) type = "";
        
		// As in evaluateCatalogList, Classify selects EvaluateCatalogInfo1 and CreditLevel selects
		// EvaluateCatalogInfo, while other types keep the no-argument model.
		ASObjectModel doTemp = new ASObjectModel();
		if("Classify".equals(type)){
        	doTemp = new ASObjectModel("EvaluateCatalogInfo1");
        }else if("CreditLevel".equals(type)){
        	doTemp = new ASObjectModel("EvaluateCatalogInfo");
        }
		// With ModelNo=M01 the ModelNo field is set read-only; with no ModelNo it stays editable.
		// This runs after the model is chosen, so it acts on whichever doTemp was picked.
		if(!"".equals(modelNo)){
			doTemp.setReadOnly("ModelNo", true);
		}
		String[][] sButtons = 
        {
				{"true","All","Button","保存","保存修改","saveRecord()","","","",""},
				{"true","","Button","转换方法美化","转换方法美化","my_formatIF()","","","",""},
		};
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/EvaluateManage/EvaluateCatalogInfo",curPage,doTemp,request);
		ControllerHelp.getRootModel(mv).put("buttonModels",ItemHelp.getButtonItemArray(sButtons, curPage));
		// ModelNo and Type reach the root model already defaulted to "" when absent.
		ControllerHelp.getRootModel(mv).put("ModelNo",modelNo);
		ControllerHelp.getRootModel(mv).put("Type",type);
		return mv;
	}
	
	/**
	 * Like modelConfiguratorMain, this is a plain view with no Page, parameters or object model.
	 */
	@RequestMapping("/classifyconfigframe.view")
	public ModelAndView classifyConfigFrame(HttpServletRequest request,ServletResponse response) throws Exception{
		return ControllerHelp.createModelAndView("/AppConfig/EvaluateManage/classifyconfigframe",request);
	}
	
	@RequestMapping("/classifycataloglist.view")
	public ModelAndView classifyCatalogList(HttpServletRequest request,ServletResponse response) throws Exception{
		Page curPage = new Page(request);
		
		// No parameters are read, so the ClassifyCatalogList model is used without any appended
		// where clause.
		ASObjectModel doTemp = new ASObjectModel("ClassifyCatalogList");
		
		String[][] sButtons = 
        {
				{"true","All","Button","新增","新增一条记录","as_add(0)","","","",""},
				{"true","All","Button","保存","保存记录","saveRecord()","","","",""},
				{"true","All","Button","删除","删除所选中的记录","deleteRecord()","","","",""},
		};
		
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/EvaluateManage/classifycataloglist",curPage,doTemp,request);
		ControllerHelp.getRootModel(mv).put("buttonModels",ItemHelp.getButtonItemArray(sButtons, curPage));
		return mv;
	}
	@RequestMapping("/classifymodellist.view")
	public ModelAndView classifyModelList(HttpServletRequest request,ServletResponse response) throws Exception{
		Page curPage = new Page(request);
		
		String modelNo = curPage.getParameter("ModelNo");
        if (modelNo == null) modelNo = "";
        
        // ModelNo goes only into listParams; unlike evaluateModelList, no where clause is appended
        // to the ClassifyModelList model.
        Json listParams = Json.createObject();
		listParams.putElement("ModelNo", modelNo);
		
		ASObjectModel doTemp = new ASObjectModel("ClassifyModelList");
		String[][] sButtons = 
        {
				{"true","All","Button","新增","新增一条记录","newRecord()","","","",""},
				{"true","All","Button","保存","保存记录","saveRecord()","","","",""},
				{"true","All","Button","删除","删除所选中的记录","deleteRecord()","","","",""},
		};
		
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/EvaluateManage/classifymodellist",curPage,doTemp,request);
		ControllerHelp.getRootModel(mv).put("buttonModels",ItemHelp.getButtonItemArray(sButtons, curPage));
		ControllerHelp.getRootModel(mv).put("listParams",listParams);
		return mv;
	}
}
