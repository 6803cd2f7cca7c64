/*
 * Serves the pages for configuring alarm scenarios, their models, preprocessing arguments and
 * model groups. Frame and config pages render a template from the request alone. List and info
 * pages build a Page from the request, an ASObjectModel named after the page, and a button table
 * that ItemHelp turns into the buttonModels entry of the root model. Pages below the scenario list
 * read ScenarioID, default it to an empty string when missing, and pass it on through listParams,
 * a field default or both. Info pages lock their key field when an id is supplied.
 */
package com.velvora.app.awe.alarm.web.controller;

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
@RequestMapping("/AppConfig/AlarmManage")
public  class AlarmManageController extends ControllerBase {
	
	/**
	 * Outer frame page: it has no data model and no buttons.
	 */
	@RequestMapping("/AlarmFrame.view")
    public ModelAndView alarmFrame(HttpServletRequest request,ServletResponse response) throws Exception {
        return ControllerHelp.createModelAndView("/AppConfig/AlarmManage/AlarmFrame",request);
	}
	@RequestMapping("/AlarmScenarioList.view")
    public ModelAndView alarmScenarioList(HttpServletRequest request,ServletResponse response) throws Exception {
		
		Page curPage = new Page(request);
		ASObjectModel doTemp = new ASObjectModel("AlarmScenarioList");
        ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/AlarmManage/AlarmScenarioList",curPage, doTemp, request);
        
    	// Each button row holds ten strings: the third is the label, the fourth its hover hint and
    	// the sixth the client-side function it calls, e.g. deleteRecord() for 删除.
    	String[][] sButtons = new String[][]{
    			{"true","All","Button","新增","新增一条记录","newRecord()","","","",""},
    			{"true","","Button","详情","查看/修改详情","viewAndEdit()","","","",""},
    			{"true","All","Button","删除","删除所选中的记录","deleteRecord()","","","",""}, 
    			{"true","","Button","场景参数配置","查看/修改场景预处理参数","viewAndEditArg()","","","",""},
    			{"true","","Button","模型分组配置","查看/修改场景下模型分组","viewAndEditGroup()","","","",""},
    			{"true","","Button","[客户信息预警]场景测试","案例场景测试","testScan()","","","",""},
			};
    	// Buttons are added after createModelAndView, because getRootModel reads the model that
    	// call built.
    	ControllerHelp.getRootModel(mv).put("buttonModels",ItemHelp.getButtonItemArray(sButtons, curPage));
        return mv;
	}
	
	
	@RequestMapping("/AlarmScenarioInfo.view")
    public ModelAndView alarmScenarioInfo(HttpServletRequest request,ServletResponse response) throws Exception {
		
		Page curPage = new Page(request);
		String scenarioID = curPage.getParameter("ScenarioID");
		// Turning a missing parameter into an empty string lets the equals check below run without
		// a null check.
		if(scenarioID == null){scenarioID="";}
		
		ASObjectModel doTemp = new ASObjectModel("AlarmScenarioInfo");
		// An empty id leaves ScenarioID editable, as for a new record; any supplied id, e.g.
		// ScenarioID=S1, makes the key read-only so it cannot be changed.
		if(!scenarioID.equals("")){
			doTemp.setReadOnly("ScenarioID", true);
		}
        ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/AlarmManage/AlarmScenarioInfo",curPage, doTemp, request);
        
    	String[][] sButtons = new String[][]{
    			{"true","All","Button","保存","保存修改","saveRecord()","","","",""},
    			{"true","","Button","返回","关闭本页面","back()","","","",""},
			};
    	ControllerHelp.getRootModel(mv).put("buttonModels",ItemHelp.getButtonItemArray(sButtons, curPage));
        return mv;
	}
	
	
	@RequestMapping("/AlarmModelList.view")
    public ModelAndView alarmModelList(HttpServletRequest request,ServletResponse response) throws Exception {
		
		Page curPage = new Page(request);
		String scenarioID = curPage.getParameter("ScenarioID");
		if(scenarioID == null){scenarioID ="";}
		// With no ScenarioID in the request this becomes {"ScenarioID":""}, so the page always
		// receives the key.
		Json listParams = Json.createObject().putElement("ScenarioID",scenarioID);
		
		ASObjectModel doTemp = new ASObjectModel("AlarmModelList");
		// Double-clicking a row calls the same viewAndEdit() function as the 详情 button.
		doTemp.appendHTMLStyle("", "style=\"cursor: pointer;\" ondblclick=\"javascript:viewAndEdit()\"");
		
        ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/AlarmManage/AlarmModelList",curPage, doTemp, request);
        
    	String[][] sButtons = new String[][]{
    			{"true","All","Button","新增","新增一条记录","newRecord()","","","",""},
    			{"true","","Button","详情","查看/修改详情","viewAndEdit()","","","",""},
    			{"true","All","Button","删除","删除所选中的记录","deleteRecord()","","","",""}, 
			};
    	ControllerHelp.getRootModel(mv).put("buttonModels",ItemHelp.getButtonItemArray(sButtons, curPage));
    	ControllerHelp.getRootModel(mv).put("listParams", listParams);
        return mv;
	}
	
	@RequestMapping("/AlarmModelInfo.view")
    public ModelAndView alarmModelInfo(HttpServletRequest request,ServletResponse response) throws Exception {
		
		Page curPage = new Page(request);
		String scenarioID = curPage.getParameter("ScenarioID");
		String modelID = curPage.getParameter("ModelID");
		// Both ids are defaulted before use, because modelID is compared and both are written into
		// listParams.
		if(modelID == null){modelID ="";}
		if(scenarioID == null){scenarioID ="";}
		Json listParams = Json.createObject().putElement("ScenarioID", scenarioID).putElement("ModelID", modelID);
		
		ASObjectModel doTemp = new ASObjectModel("AlarmModelInfo");
		// A supplied ModelID locks the key field; with none, the form takes a new id.
		if(!modelID.equals("")){doTemp.setReadOnly("ModelID", true);}
		
		// A new model record starts with the scenario it was opened from, so it is filed under
		// that scenario.
		doTemp.setDefaultValue("ScenarioID", scenarioID);
		
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/AlarmManage/AlarmModelInfo",curPage, doTemp, request);
        
    	// This form has only the two save buttons; the page itself offers no back or delete
    	// button.
    	String[][] sButtons = new String[][]{
    			{"true","All","Button","保存并返回","保存修改并返回","saveRecordAndReturn()","","","",""},
    			{"true","All","Button","保存并新增","保存修改并新增另一条记录","saveRecordAndAdd()","","","",""}, 
			};
    	ControllerHelp.getRootModel(mv).put("buttonModels",ItemHelp.getButtonItemArray(sButtons, curPage));
    	ControllerHelp.getRootModel(mv).put("listParams", listParams);
        return mv;
	}
	
	
	@RequestMapping("/AlarmScenarioArgsList.view")
    public ModelAndView alarmScenarioArgsList(HttpServletRequest request,ServletResponse response) throws Exception {
		
		Page curPage = new Page(request);
		String scenarioID = curPage.getParameter("ScenarioID");
		if(scenarioID == null){scenarioID ="";}
		Json listParams = Json.createObject().putElement("ScenarioID",scenarioID);
		
		ASObjectModel doTemp = new ASObjectModel("AlarmScenarioArgsList");
		doTemp.appendHTMLStyle("", "style=\"cursor: pointer;\" ondblclick=\"javascript:viewAndEdit()\"");
		
        ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/AlarmManage/AlarmScenarioArgsList",curPage, doTemp, request);
        
    	String[][] sButtons = new String[][]{
    			{"true","All","Button","新增","新增一条记录","newRecord()","","","",""},
    			{"true","","Button","详情","查看/修改详情","viewAndEdit()","","","",""},
    			{"true","All","Button","删除","删除所选中的记录","deleteRecord()","","","",""}, 
			};
    	ControllerHelp.getRootModel(mv).put("buttonModels",ItemHelp.getButtonItemArray(sButtons, curPage));
    	ControllerHelp.getRootModel(mv).put("listParams", listParams);
        return mv;
	}
	
	@RequestMapping("/AlarmScenarioArgsInfo.view")
    public ModelAndView alarmScenarioArgsInfo(HttpServletRequest request,ServletResponse response) throws Exception {
		
		Page curPage = new Page(request);
		String scenarioID = curPage.getParameter("ScenarioID");
		String alarmArgID = curPage.getParameter("AlarmArgID");
		if(scenarioID == null){scenarioID ="";}
		if(alarmArgID == null){alarmArgID ="";}
		// Both ids go to the page, e.g. {"ScenarioID":"S1","AlarmArgID":""} when a new argument is
		// being added.
		Json listParams = Json.createObject().putElement("ScenarioID", scenarioID).putElement("AlarmArgID", alarmArgID);
		
		ASObjectModel doTemp = new ASObjectModel("AlarmScenarioArgsInfo");
		// A length check here does the same job as the equals("") checks in the other info pages:
		// any non-empty id locks AlarmArgID.
		if(alarmArgID.length() != 0){doTemp.setReadOnly("AlarmArgID", true);}
		
		// Gives new argument records the scenario the page was opened for.
		doTemp.setDefaultValue("ScenarioID", scenarioID);
		
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/AlarmManage/AlarmScenarioArgsInfo",curPage, doTemp, request);
        
    	String[][] sButtons = new String[][]{
    			{"true","All","Button","保存并返回","保存修改并返回","saveRecordAndReturn()","","","",""},
    			{"true","All","Button","保存并新增","保存修改并新增另一条记录","saveRecordAndAdd()","","","",""}, 
			};
    	ControllerHelp.getRootModel(mv).put("buttonModels",ItemHelp.getButtonItemArray(sButtons, curPage));
    	ControllerHelp.getRootModel(mv).put("listParams", listParams);
        return mv;
	}
	
	/**
	 * Group configuration page, built from the request alone with no data model or buttons.
	 */
	@RequestMapping("/AlarmGroupConfig.view")
    public ModelAndView alarmGroupConfig(HttpServletRequest request,ServletResponse response) throws Exception {
        return ControllerHelp.createModelAndView("/AppConfig/AlarmManage/AlarmGroupConfig",request);
	}
	/**
	 * Frame page for the group screens, likewise rendered without a data model.
	 */
	@RequestMapping("/AlarmGroupFrame.view")
    public ModelAndView alarmGroupFrame(HttpServletRequest request,ServletResponse response) throws Exception {
        return ControllerHelp.createModelAndView("/AppConfig/AlarmManage/AlarmGroupFrame",request);
	}
	@RequestMapping("/AlarmGroupList.view")
    public ModelAndView alarmGroupList(HttpServletRequest request,ServletResponse response) throws Exception {
		
		Page curPage = new Page(request);
		String scenarioID = curPage.getParameter("ScenarioID");
		if(scenarioID == null){scenarioID ="";}
		Json listParams = Json.createObject().putElement("ScenarioID", scenarioID);
		
		ASObjectModel doTemp = new ASObjectModel("AlarmGroupList");
		// The group list is edited in place, so rows added through afterAdd() take this ScenarioID
		// as their default.
		doTemp.setDefaultValue("ScenarioID", scenarioID);
		
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/AlarmManage/AlarmGroupList",curPage, doTemp, request);
        
    	// In these rows the tenth string names an icon class for the button, which the other pages
    	// leave empty.
    	String[][] sButtons = new String[][]{
    			{"true","All","Button","新增分组","当前页面新增","afterAdd()","","","","btn_icon_add"},
    			{"true","All","Button","保存","快速保存当前页面","saveRecord()","","","","btn_icon_save"},
    			{"true","All","Button","删除","删除所选中的记录","deleteRecord()","","","","btn_icon_delete"},
    			
			};
    	ControllerHelp.getRootModel(mv).put("buttonModels",ItemHelp.getButtonItemArray(sButtons, curPage));
    	// listParams carries the scenario id to the page alongside the buttons, as in the other
    	// scenario-scoped lists.
    	ControllerHelp.getRootModel(mv).put("listParams", listParams);
        return mv;
	}
}
