/*
 * Spring MVC controller under /flowmanage that renders the flow monitoring and flow configuration
 * pages. Each handler wraps the request in a Page, reads request parameters, mostly replacing null
 * with "", and builds a ModelAndView for a fixed view path, usually bound to a named ASObjectModel
 * template. It then puts button definitions and list or form parameters into the root model for
 * the page. Handlers keep no state between requests; everything comes from the request and the
 * current user's organisation.
 */
package com.velvora.app.awe.flow.web.controller;

import com.velvora.are.lang.StringX;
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

@Controller
@RequestMapping("/flowmanage")
public class FlowManageController extends ControllerBase{

	@RequestMapping(value = "/flowmonitortree.view")
	public ModelAndView flowManageTree(HttpServletRequest request,
			ServletResponse response)  throws Exception{

		// Renders the monitoring tree page without adding any model data.
		return ControllerHelp.createModelAndView("/AppConfig/flowmanage/flowcontrolmain",request);
	}

	/**
	 * 流程监控主页面
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/flowcontrollist.view")
	public ModelAndView flowControlList(HttpServletRequest request,
			ServletResponse response)  throws Exception{
		Page curPage = new Page(request);
		// sortNo comes from the current user's organisation, not from the request, and reaches the
		// page through listParams.
		String orgId = curPage.getOrgId();
		
		String flowStatus = curPage.getParameter("FlowStatus");
		// Defaulting to "" keeps a missing FlowStatus from being stored as null in listParams.
		if(flowStatus == null) flowStatus = "";
		String sortNo = new ASOrg(orgId).getSortNo();
		
		ASObjectModel doTemp = new ASObjectModel("FlowControlList");
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/flowmanage/flowcontrollist", curPage,doTemp, request);
		//按钮
		String sButtons[][] = {
				{"true","","Button","查看意见","查看意见","ViewOpinion()","","","",""},
				{"true","","Button","流转记录","流转记录","ChangeFlow()","","","",""},
				{"true","","Button","查看流程图","查看流程图","viewFlowGraph()","","","",""}
		};
		Json listParams = Json.createObject();
		listParams.putElement("flowStatus", flowStatus);
		listParams.putElement("sortNo", sortNo);
		ControllerHelp.getRootModel(mv).put("buttonModels", ItemHelp.getButtonItemArray(sButtons,curPage));
		ControllerHelp.getRootModel(mv).put("listParams", listParams);
		return mv;
	}
	
	/**
	 * 流程转记录--vue页面
	 *
	 */
	@RequestMapping(value = "/flowchangelist.view")
	public ModelAndView flowChangeList(HttpServletRequest request,
			ServletResponse response) throws Exception{
		Page curPage = new Page(request);
		
		String objectNo = curPage.getParameter("ObjectNo");
		String objectType = curPage.getParameter("ObjectType");
		String flowStatus = curPage.getParameter("FlowStatus");
		String orgId = curPage.getOrgId();
		String sortNo = new ASOrg(orgId).getSortNo();
		// Missing parameters become "" so listParams never holds null for these keys.
		if(flowStatus == null) flowStatus = "";
		if(objectNo == null) objectNo = "";
		if(objectType == null) objectType = "";
		ASObjectModel doTemp = new ASObjectModel("FlowChangeList");
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/flowmanage/flowchangelist", curPage,doTemp,request);
		// The BizTransfer flag depends on FlowStatus: "2" gives "false", while any other value,
		// including a missing one defaulted to "", gives "true".
		String sButtons[][] = {{"2".equals(flowStatus)?"false":"true","","Button","业务移交","业务移交","BizTransfer()","","","",""}
		};
		// FlowStatus only drives the button above and is not forwarded; the list receives
		// ObjectNo, ObjectType and sortNo.
		Json listParams = Json.createObject();
		listParams.putElement("ObjectNo", objectNo);
		listParams.putElement("ObjectType", objectType);
		listParams.putElement("sortNo", sortNo);
		ControllerHelp.getRootModel(mv).put("buttonModels", ItemHelp.getButtonItemArray(sButtons,curPage));
		ControllerHelp.getRootModel(mv).put("listParams", listParams);
		return mv;
	}
	
	/**
	 * flow tab页展示
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/showflowtab.view")
	public ModelAndView showFlowTab(HttpServletRequest request, ServletResponse response)  throws Exception{
		Page curPage = new Page(request);
		
		// Unlike the other handlers, these parameters are not defaulted, so a missing one is put
		// into the model as null.
		String flowNo = curPage.getParameter("flowNo");
		String objectType = curPage.getParameter("objectType");
		String objectNo = curPage.getParameter("objectNo");
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/flowmanage/showflowtab", curPage, request);
		ControllerHelp.getRootModel(mv).put("flowNo", flowNo);
		ControllerHelp.getRootModel(mv).put("objectType", objectType);
		ControllerHelp.getRootModel(mv).put("objectNo", objectNo);
		return mv;
	}


	/**
	 * 流程模型--详细信息
	 * @param request
	 * @param session
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/flowmodelinfo.view")
	public ModelAndView flowModelInfo(HttpServletRequest request,
			HttpSession session, ServletResponse response)  throws Exception{
		Page curPage = new Page(request);
		
		String sFlowNo = curPage.getParameter("FlowNo");
		String sPhaseNo = curPage.getParameter("PhaseNo");
		String sVersion = curPage.getParameter("Version");
		if(sFlowNo == null) sFlowNo = "";
		if(sPhaseNo == null) sPhaseNo = "";
		if(sVersion == null) sVersion = "";
		String sButtons[][] = {
				{"true","","Button","保存并返回","保存修改并返回","saveRecordAndReturn()","","","",""},
				{"true","","Button","保存并新增","保存修改并新增另一条记录","saveRecordAndAdd()","","","",""}
		};
		ASObjectModel doTemp = new ASObjectModel("FlowModelInfo");
	    // The form receives flowNo, phaseNo and version under owresult, each "" when absent; for
	    // example, a request with only FlowNo=F1 gives phaseNo "" and version "".
	    Json owresult = Json.createObject().putElement("flowNo", sFlowNo).putElement("phaseNo", sPhaseNo).putElement("version", sVersion);
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/flowmanage/flowmodelinfo", curPage, doTemp, request);		
		ControllerHelp.getRootModel(mv).put("owresult", owresult);
		ControllerHelp.getRootModel(mv).put("buttonModels", ItemHelp.getButtonItemArray(sButtons,curPage));
		return mv;
	}

	/**
	 * 流程模型--列表
	 * @param request
	 * @param session
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "flowmodellist.view")
	public ModelAndView flowModelList(HttpServletRequest request,
			HttpSession session, ServletResponse response)  throws Exception{
		Page curPage = new Page(request);
		
		String sFlowNo = curPage.getParameter("FlowNo");
		String sVersion = curPage.getParameter("Version");
		if(sFlowNo == null) sFlowNo = "";
		if(sVersion == null) sVersion = "";
		
		ASObjectModel doTemp = new ASObjectModel("FlowModelList");
		String sButtons[][] = {
				{"true","","Button","新增","新增一条记录","newRecord()","","","",""},
				{"true","","Button","详情","查看/修改详情","viewAndEdit()","","","",""},
				{"true","","Button","删除","删除所选中的记录","deleteRecord()","","","",""}
		};
		
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/flowmanage/flowmodellist", curPage, doTemp, request);
		Json listParams = Json.createObject();
		// The list page gets flowNo and version, both "" when absent, so it can restrict the model
		// rows to one flow version.
		listParams.putElement("flowNo", sFlowNo).putElement("version", sVersion);
		ControllerHelp.getRootModel(mv).put("listParams", listParams);
		ControllerHelp.getRootModel(mv).put("buttonModels", ItemHelp.getButtonItemArray(sButtons,curPage));
		return mv;
	}

	/**
	 * 流程配置主框架，参数：流程编号、版本号
	 */
	@RequestMapping(value = "/flowconfigframe.view")
	public ModelAndView flowConfigFrame(HttpServletRequest request,
			HttpSession session, ServletResponse response)  throws Exception{
		Page curPage = new Page(request);
		
		String sFlowNo = curPage.getParameter("FlowNo");
		String sVersion = curPage.getParameter("Version");
		if(sFlowNo == null) sFlowNo = "";
		if(sVersion == null) sVersion = "";
		
		// This frame binds no ASObjectModel and puts flowNo and version directly on the
		// ModelAndView with addObject rather than into the root model.
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/flowmanage/flowconfigframe", request);
		mv.addObject("flowNo", sFlowNo);
		mv.addObject("version", sVersion);
		return mv;
	}
	
	/**
	 * 流程目录--详细信息
	 * @param request
	 * @param session
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/flowcataloginfo.view")
	public ModelAndView flowCatalogInfo(HttpServletRequest request,
			HttpSession session, ServletResponse response)  throws Exception{
		Page curPage = new Page(request);
		
		String sFlowNo = curPage.getParameter("FlowNo");
		String sVersion = curPage.getParameter("Version");
		if(sFlowNo == null) sFlowNo = "";
		if(sVersion == null) sVersion = "";
		
		ASObjectModel doTemp = null;
		// An empty FlowNo means a new catalog entry and selects the FlowCatalogInfo template; a
		// present FlowNo selects FlowCatalogEditInfo.
		if(!"".equals(sFlowNo)){
			doTemp = new ASObjectModel("FlowCatalogEditInfo");
		}else{
			doTemp = new ASObjectModel("FlowCatalogInfo");
		}
		
	    Json owresult = Json.createObject().putElement("flowNo", sFlowNo).putElement("version", sVersion);
		String sButtons[][] = {
				{"true","","Button","保存","保存修改","saveRecord()","","","",""},
				{"true","","Button","保存","保存修改","saveEditRecord()","","","",""}
		};
		// Exactly one of the two save buttons stays on: with no FlowNo, row 1 (saveEditRecord) is
		// set to "false" and saveRecord remains; with FlowNo=F1, row 0 is set to "false" and
		// saveEditRecord remains.
		if(StringX.isEmpty(sFlowNo)){
			sButtons[1][0] = "false";
		}else{
			sButtons[0][0] = "false";
		}
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/flowmanage/flowcataloginfo", curPage, doTemp, request);
		ControllerHelp.getRootModel(mv).put("owresult", owresult);
		ControllerHelp.getRootModel(mv).put("buttonModels", ItemHelp.getButtonItemArray(sButtons,curPage));
		return mv;
	}
	
	/**
	 * 流程目录--列表
	 * @param request
	 * @param session
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/flowcataloglist.view")
	public ModelAndView flowCatalogList(HttpServletRequest request,
			HttpSession session, ServletResponse response)  throws Exception{
		Page curPage = new Page(request);
		
		ASObjectModel doTemp = new ASObjectModel("FlowCatalogList");
		// The catalog list reads no parameters, and all five buttons, including enable/disable and
		// the SVG editor, are always on.
		String sButtons[][] = {
				{"true","","Button","新增","新增一条记录","newRecord()","","","",""},
				{"true","","Button","详情","查看/修改详情","viewAndEdit2()","","","",""},
				{"true","","Button","删除","删除所选中的记录","deleteRecord()","","","",""},
				{"true","","Button","启用/停用","启用/停用流程","inUse()","","","",""},
				{"true","","Button","查看/编辑流程配置(矢量图)","查看/编辑流程配置(矢量图)","editFlowSVG()","","","",""}
		};
		
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/flowmanage/flowcataloglist", curPage, doTemp, request);
		ControllerHelp.getRootModel(mv).put("buttonModels", ItemHelp.getButtonItemArray(sButtons,curPage));
		return mv;
	}
	
}
