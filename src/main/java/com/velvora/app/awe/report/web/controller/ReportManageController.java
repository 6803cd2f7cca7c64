/*
 * Spring MVC page controllers under /ReportManage that assemble the finance-report configuration
 * screens. Most handlers wrap the request in a Page, load a named ASObjectModel template and
 * render a fixed view path through ControllerHelp.createModelAndView, adding a buttonModels entry
 * that ItemHelp builds from a string table. The frame handler renders its view from the request
 * alone. Two pages read ModelNo from the page parameters and turn a missing value into an empty
 * string first.
 */
package com.velvora.app.awe.report.web.controller;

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
@RequestMapping("/ReportManage")
public class ReportManageController extends ControllerBase {
	//财务科目列表
	@RequestMapping("/FinanceItemList.view")
	public ModelAndView financeItemList(HttpServletRequest request,ServletResponse response) throws Exception{
		Page curPage = new Page(request);
		ASObjectModel doTemp = new ASObjectModel("FinanceItemList");
		
		// Each button row has ten fields, and the whole table is converted against curPage into
		// the buttonModels entry of the root model.
		String[][] sButtons = new String[][]{
			{"true","All","Button","新增","新增一条记录","as_add(0)","","","",""},
			{"true","All","Button","保存","保存记录","saveRecord(0)","","","",""},
			{"true","All","Button","删除","删除所选中的记录","deleteRecord()","","","",""}
		};

		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/ReportManage/FinanceSubjectList", curPage, doTemp, request);
		ControllerHelp.getRootModel(mv).put("buttonModels", ItemHelp.getButtonItemArray(sButtons, curPage));
		
		return mv;
	}
	
	//报表配置框架
	@RequestMapping("/ReportConfigFrame.view")
	public ModelAndView reportConfigFrame(HttpServletRequest request,ServletResponse response) throws Exception{
		// No Page, template or buttons are set up here; the frame view is built from the request
		// alone.
		return ControllerHelp.createModelAndView("/AppConfig/ReportManage/FinanceReportConfigFrame", request);
	}
	//报表模型列表
	@RequestMapping("/ReportCatalogList.view")
	public ModelAndView reportCatalogList(HttpServletRequest request,ServletResponse response) throws Exception{
		Page curPage = new Page(request);
		
		ASObjectModel doTemp = new ASObjectModel("ReportCatalogList");
			
		String[][] sButtons = new String[][]{
			{"true","All","Button","新增","新增一条记录","newRecord()","","","",""},
			{"true","All","Button","删除","删除所选中的记录","deleteRecord()","","","",""},
			{"true","","Button","模型列表","查看/修改模型列表","viewAndEdit2()","","","",""},
			{"true","","Button","财务科目","查看/修改财务科目","viewSubject()","","","",""}
		};
				
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/ReportManage/FinanceReportCatalogList", curPage, doTemp, request);
		ControllerHelp.getRootModel(mv).put("buttonModels", ItemHelp.getButtonItemArray(sButtons, curPage));
		
		return mv;
	}
	//报表模板信息
	@RequestMapping("/ReportCatalogInfo.view")
	public ModelAndView reportCatalogInfo(HttpServletRequest request,ServletResponse response) throws Exception{
		Page curPage = new Page(request);
		
		String modelNo = curPage.getParameter("ModelNo");
		// Normalising null to an empty string lets the equals check below run without a null
		// guard, and the view always receives a string.
		if(modelNo == null) modelNo = "";
		
		ASObjectModel doTemp = new ASObjectModel("ReportCatalogInfo");
		// A non-empty ModelNo makes the ModelNo field read-only; with no ModelNo parameter the
		// field stays editable.
		if(!modelNo.equals("")) doTemp.setReadOnly("ModelNo", true);
		
		String[][] sButtons = new String[][]{
			{"true","All","Button","保存","保存修改","saveRecord()","","","",""},
			{"false","All","Button","保存并新增","保存修改并新增另一条记录","saveRecordAndAdd()","","","",""}
		};

		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/ReportManage/FinanceReportCatalogInfo", curPage, doTemp, request);
		ControllerHelp.getRootModel(mv).put("buttonModels", ItemHelp.getButtonItemArray(sButtons, curPage));
		// ModelNo is also placed in the root model next to the buttons, as the empty string when
		// the parameter was absent.
		ControllerHelp.getRootModel(mv).put("ModelNo", modelNo);
		
		return mv;
	}
	//模型定义
	@RequestMapping("/ReportModelList.view")
	public ModelAndView reportModelList(HttpServletRequest request,ServletResponse response) throws Exception{
		Page curPage = new Page(request);
		
		String modelNo = curPage.getParameter("ModelNo");
		// This applies the same null-to-empty rule as the catalog page, so the default value and
		// the list parameter below never receive null.
		if(modelNo == null) modelNo = "";
		
		ASObjectModel doTemp = new ASObjectModel("ReportModelList");
		// New rows in this list take the page's ModelNo as their default: opening with ModelNo=M01
		// prefills M01, and an absent parameter prefills an empty string.
		doTemp.setDefaultValue("ModelNo", modelNo);
		
		String[][] sButtons = new String[][]{
			{"true","All","Button","新增","新增一条记录","newRecord()","","","",""},
			{"true","All","Button","保存","保存修改","saveRecord()","","","",""},
			{"true","All","Button","删除","删除所选中的记录","deleteRecord()","","","",""},
			{"true","","Button","生成/更新公式解释","公式的中文解释生成/更新到formulaexp字段中","genExplain()","","","",""}
		};
		
		// The JSON object, for example {"ModelNo":"M01"}, is stored under the listParams key of
		// the root model, carrying the same ModelNo as the defaults.
		Json listParams = Json.createObject();
		listParams.putElement("ModelNo", modelNo);
		
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/ReportManage/FinanceReportModelList", curPage, doTemp, request);
		ControllerHelp.getRootModel(mv).put("buttonModels", ItemHelp.getButtonItemArray(sButtons, curPage));
		ControllerHelp.getRootModel(mv).put("listParams", listParams);
		
		return mv;
	}
}
