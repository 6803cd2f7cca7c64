/*
 * Serves the format-doc management screens under /formatdocmanage as Spring MVC views: each
 * handler reads its query parameters through a Page built from the request and hands a view path
 * to ControllerHelp.createModelAndView. List and info pages also pass an ASObjectModel named by a
 * fixed string. Extra data goes either onto the root model (listParams filters, owresult keys,
 * buttonModels) or onto the ModelAndView itself through addObject. Most handlers turn a missing
 * parameter into an empty string so the view receives a string rather than null. Handlers share no
 * state, so each request stands alone and they can be called in any order.
 */
package com.velvora.app.awe.formatdoc.web.controller;

import com.velvora.are.lang.json.Json;
import com.velvora.awe.control.model.Page;
import com.velvora.awe.dw.ASObjectModel;
import com.velvora.awe.ui.model.ItemHelp;
import com.velvora.awe.web.controller.ControllerBase;
import com.velvora.awe.web.controller.ControllerHelp;

import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

/**
 * 格式化报告管理相关画面
 *
 */
@Controller
@RequestMapping("/formatdocmanage")
public class FormatDocManageController extends ControllerBase {
	/**
	 * 格式化模板定义主页面
	 * @param request
	 * @param session
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/formatdocmain.view")
	public ModelAndView formatDocMain(HttpServletRequest request, HttpSession session, ServletResponse response) throws Exception {
		// Page wraps the servlet request; this handler reads no parameters and uses curPage only
		// to build the view and the button items.
		Page curPage = new Page(request);
		// 按钮
		String[][] sButtons = {
				{"true" ,"","Button","新增","新增树图类别","newFormatDocType()","","","",""},
				{"true" ,"","Button","编辑","编辑树图类别","viewFormatDocType()","","","",""},
				{"true" ,"","Button","删除","删除树图类别","deleteFormatDocType()","","","",""}
		};
		// This overload takes no ASObjectModel, so the main page gets only its button models and
		// no data template.
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/FormatDoc/formatdocmain", curPage,request);
		ControllerHelp.getRootModel(mv).put("buttonModels", ItemHelp.getButtonItemArray(sButtons,curPage));
		return mv;
	}
	
	/**
	 * 格式分类树形图框架
	 * @param request
	 * @param session
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/formatdocsubtypeframe.view")
	public ModelAndView formatDocSubTypeFrame(HttpServletRequest request, HttpSession session, ServletResponse response) throws Exception {
		Page curPage = new Page(request);
		// TypeNo is not defaulted here, unlike the other handlers, so a request without it passes
		// null to addObject.
		String typeNo = curPage.getParameter("TypeNo");
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/FormatDoc/formatdocsubtypeframe", curPage,request);
		mv.addObject("typeNo", typeNo);
		return mv;
	}
	
	/**
	 * 新增编辑 格式大分类信息
	 * @param request
	 * @param session
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/formatdoctypeinfo.view")
	public ModelAndView formatDocTypeInfo(HttpServletRequest request, HttpSession session, ServletResponse response) throws Exception {
		Page curPage = new Page(request);
		String sTypeNo = curPage.getParameter("TypeNo");
		// A missing TypeNo becomes "", so owresult always holds typeNo as a string.
		if(sTypeNo == null){
			sTypeNo = "";
		}
		// FDTypeInfo names the object model that createModelAndView binds to this info page
		// together with curPage.
		ASObjectModel doTemp = new ASObjectModel("FDTypeInfo");
		//按钮
		String[][] sButtons = {
				{"true","All","Button","保存","","saveRecord()","","","",""}
		};
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/FormatDoc/formatdoctypeinfo", curPage, doTemp,request);
		// owresult carries the key fields the info view needs; here it holds only typeNo.
		Json owresult = Json.createObject().putElement("typeNo", sTypeNo);
		ControllerHelp.getRootModel(mv).put("owresult", owresult);
		// Buttons are added after the view is created because they go onto that view's root model;
		// the single row with "All" in its second column is turned into a button item against
		// curPage.
		ControllerHelp.getRootModel(mv).put("buttonModels", ItemHelp.getButtonItemArray(sButtons,curPage));
		return mv;
	}
	
	/**
	 * 格式分类方案
	 * @param request
	 * @param session
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/formatdocsubtypelist.view")
	public ModelAndView formatDocSubTypeList(HttpServletRequest request, HttpSession session, ServletResponse response) throws Exception {
		Page curPage = new Page(request);
		// The request names the parameter ParentTypeNo, but it is stored under the list key
		// TypeNo, so the sub-type list is filtered by the parent type number.
		String parentNo = curPage.getParameter("ParentTypeNo");
		if(parentNo == null){
			parentNo = "";
		}
		ASObjectModel doTemp = new ASObjectModel("FDSubTypeList");
		Json listParams = Json.createObject();
		// With no ParentTypeNo the filter value is "", not null.
		listParams.putElement("TypeNo", parentNo);
		//按钮
		String[][] sButtons = {
				{"true" ,"","Button","新增","新增","add()","","","",""},
				{"true" ,"","Button","详情","详情","editRecord()","","","",""},
				{"true" ,"","Button","删除","删除","deleteRecord()","","","","btn_icon_delete"}
		};
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/FormatDoc/formatdocsubtypelist", curPage, doTemp,request);
		ControllerHelp.getRootModel(mv).put("listParams", listParams);
		ControllerHelp.getRootModel(mv).put("buttonModels", ItemHelp.getButtonItemArray(sButtons,curPage));
		return mv;
	}
	
	/**
	 * 格式化模版管理
	 * @param request
	 * @param session
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/formatdoccataloglist.view")
	public ModelAndView formatDocCatalogList(HttpServletRequest request, HttpSession session, ServletResponse response) throws Exception {
		Page curPage = new Page(request);
		// SubTypeNo from the request is stored under the list key "doctype", so the catalog list
		// is filtered by the sub-type the user picked.
		String sTypeNo = curPage.getParameter("SubTypeNo");
		if(sTypeNo == null){
			sTypeNo = "";
		}
		ASObjectModel doTemp = new ASObjectModel("FDCatalogList");
		Json listParams = Json.createObject();
		// Keep this key name in step with what the FDCatalogList model expects; renaming it on one
		// side only breaks the filter.
		listParams.putElement("doctype", sTypeNo);
		//按钮
		String[][] sButtons = {
				{"true" ,"","Button","新增","新增","add()","","","","btn_icon_add"},
				{"true" ,"","Button","详情","详情","edit()","","","","btn_icon_detail"},
				{"true" ,"","Button","复制","复制","copy()","","","","btn_icon_detail"},
				{"true" ,"","Button","删除","删除","deleteRecord()","","","","btn_icon_delete"},
				{"true" ,"","Button","报告定义","报告定义","viewDef()","","","","btn_icon_detail"},
				{"true" ,"","Button","报告参数定义","报告参数定义","viewPara()","","","","btn_icon_detail"},
				{"false" ,"","Button","将数据库HtmlData写入文件","","ChangeHtmlData2XML()","","","",""},
				{"false" ,"","Button","将文件写入HtmlData字段","","changeHtmlData2DB()","","","",""}
		};
		// The eight button rows reach getButtonItemArray as they are; the last two carry "false"
		// in their first column where the others carry "true".
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/FormatDoc/formatdoccataloglist", curPage, doTemp,request);
		ControllerHelp.getRootModel(mv).put("listParams", listParams);
		ControllerHelp.getRootModel(mv).put("buttonModels", ItemHelp.getButtonItemArray(sButtons,curPage));
		return mv;
	}
	
	/**
	 * 格式分类方案详情页面
	 * @param request
	 * @param session
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/formatdocsubtypeinfo.view")
	public ModelAndView formatDocSubTypeInfo(HttpServletRequest request, HttpSession session, ServletResponse response) throws Exception {
		Page curPage = new Page(request);
		// TypeNo and SubTypeNo are both read before any defaulting, so the read-only decision
		// below sees the raw values.
		String typeNo = curPage.getParameter("TypeNo");
		String subTypeNo = curPage.getParameter("SubTypeNo");
		ASObjectModel doTemp = new ASObjectModel("FDSubTypeInfo");
		// TypeNo falls back to ParentTypeNo and then to "". Example: TypeNo absent and
		// ParentTypeNo=A01 gives typeNo A01; both absent gives "".
		if(typeNo == null){
			typeNo = curPage.getParameter("ParentTypeNo");
			if(typeNo  == null){
				typeNo = "";
			}
		}
		// Only a null SubTypeNo skips the read-only step; a parameter sent as an empty string
		// counts as present and still locks the TypeNo field.
		if(subTypeNo == null){
			subTypeNo = "";
		}else{
			// When a sub-type number is supplied, the TypeNo field of FDSubTypeInfo is set
			// read-only on doTemp before the view is built from it.
			doTemp.setReadOnly("TypeNo", true);
		}
		// owresult holds typeNo and subTypeNo, each always a string after the defaulting above.
		Json owresult = Json.createObject();
		owresult.putElement("typeNo", typeNo);
		owresult.putElement("subTypeNo", subTypeNo);
		String[][] sButtons = {
				{"true","All","Button","保存","","saveRecord()","","","",""}
		};
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/FormatDoc/formatdocsubtypeinfo", curPage, doTemp,request);
		ControllerHelp.getRootModel(mv).put("owresult", owresult);
		ControllerHelp.getRootModel(mv).put("buttonModels", ItemHelp.getButtonItemArray(sButtons,curPage));
		return mv;
	}
	
	/**
	 * 格式化模版定义信息
	 * @param request
	 * @param session
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/formatdoccataloginfo.view")
	public ModelAndView formatDocCatalogInfo(HttpServletRequest request, HttpSession session, ServletResponse response) throws Exception {
		Page curPage = new Page(request);
		String typeNo = curPage.getParameter("TypeNo");
		String subTypeNo = curPage.getParameter("SubTypeNo");
		String docId = curPage.getParameter("DocID");
		ASObjectModel doTemp = new ASObjectModel("FDCatalogInfo");
		// Unlike the sub-type info page, TypeNo has no ParentTypeNo fallback here and goes
		// straight to "" when absent.
		if(typeNo == null){
			typeNo = "";
		}
		if(subTypeNo == null){
			subTypeNo = "";
		}
		// Only a non-null DocID makes the DOCID field read-only; an empty DocID parameter still
		// does so because the check is for null, not for emptiness.
		if(docId == null){
			docId = "";
		}else{
			// The field name is upper-case DOCID while the request parameter is DocID; each casing
			// is matched by its own side.
			doTemp.setReadOnly("DOCID", true);
		}
		// All three keys are always present in owresult, empty when their parameters were missing.
		Json owresult = Json.createObject();
		owresult.putElement("subTypeNo", subTypeNo);
		owresult.putElement("docId", docId);
		owresult.putElement("typeNo", typeNo);
		String[][] sButtons = {
				{"true","All","Button","保存","","saveRecord()","","","",""}
		};
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/FormatDoc/formatdoccataloginfo", curPage, doTemp,request);
		ControllerHelp.getRootModel(mv).put("owresult", owresult);
		ControllerHelp.getRootModel(mv).put("buttonModels", ItemHelp.getButtonItemArray(sButtons,curPage));
		return mv;
	}
	
	/**
	 * 格式化模版参数定义
	 * @param request
	 * @param session
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/formatdocparalist.view")
	public ModelAndView formatDocParaList(HttpServletRequest request, HttpSession session, ServletResponse response) throws Exception {
		Page curPage = new Page(request);
		String sDocID = curPage.getParameter("DocID");
		// doTemp is created before DocID is defaulted; the order is harmless because the model
		// does not read sDocID.
		ASObjectModel doTemp = new ASObjectModel("FDParaList");
		if(sDocID == null){
			sDocID = "";
		}
		//datatable参数
		Json listParams = Json.createObject();
		// The list filter key is upper-case DOCID, taken from the DocID request parameter.
		listParams.putElement("DOCID", sDocID);
		//按钮
		String[][] sButtons = {
				{"true" ,"","Button","新增","新增","add()","","","",""},
				{"true" ,"","Button","保存","保存","saveRecord()","","","",""},
				{"true" ,"","Button","删除","删除","deleteRecord()","","","","btn_icon_delete"}
		};
		// The three button rows (add, save, delete) are built against curPage after the view
		// exists so they land on its root model.
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/FormatDoc/formatdocparalist", curPage, doTemp,request);
		ControllerHelp.getRootModel(mv).put("listParams", listParams);
		ControllerHelp.getRootModel(mv).put("buttonModels", ItemHelp.getButtonItemArray(sButtons,curPage));
		return mv;
	}
	
	/**
	 * 格式化模版定义
	 * @param request
	 * @param session
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/formatdocdefframe.view")
	public ModelAndView formatDocDefFrame(HttpServletRequest request, HttpSession session, ServletResponse response) throws Exception {
		Page curPage = new Page(request);
		String sDocID = curPage.getParameter("DocID");
		if(sDocID == null){
			sDocID = "";
		}
		// Frame pages use the overload that takes only the request, with no Page or object model,
		// and pass their parameter through addObject instead of the root model.
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/FormatDoc/formatdocdefframe", request);
		// docId is "" when DocID is missing, so the frame view never gets null.
		mv.addObject("docId", sDocID);
		return mv;
	}
	
	/**
	 * 格式化模版定义列表
	 * @param request
	 * @param session
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/formatdocdeflist.view")
	public ModelAndView formatDocDefList(HttpServletRequest request, HttpSession session, ServletResponse response) throws Exception {
		Page curPage = new Page(request);
		String sDocID = curPage.getParameter("DocID");
		if(sDocID == null){
			sDocID = "";
		}
		// listParams is built before the view and added to the root model afterwards; both steps
		// must follow createModelAndView's return because getRootModel needs mv.
		Json listParams = Json.createObject();
		listParams.putElement("DOCID", sDocID);
		// FDDefList is created after listParams here; the order between the two does not matter,
		// since neither reads the other.
		ASObjectModel doTemp = new ASObjectModel("FDDefList");
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/FormatDoc/formatdocdeflist", curPage, doTemp,request);
		// Of the eight rows, the download and upload rows carry "false" in their first column
		// where the others carry "true".
		String[][] sButtons = {
				{"true" ,"","Button","新增","新增","add()","","","",""},
				{"true" ,"","Button","保存","保存","saveRecord()","","","",""},
				{"true" ,"","Button","删除","删除","deleteRecord()","","","","btn_icon_delete"},
				{"true" ,"","Button","预览模板文件","预览模板文件","preview_model()","","","",""},
				{"false" ,"","Button","下载模板文件","下载模板文件","downloadModel()","","","",""},
				{"false" ,"","Button","上传模板文件","上传模板文件","uploadModel()","","","",""},
				{"true" ,"","Button","验证规则","验证规则","validatorDialog()","","","",""},
				{"true" ,"","Button","字段中文映射","字段中文映射配置","nameMap()","","","",""}
		};
		ControllerHelp.getRootModel(mv).put("listParams", listParams);
		ControllerHelp.getRootModel(mv).put("buttonModels", ItemHelp.getButtonItemArray(sButtons,curPage));
		return mv;
	}
	
	/**
	 * 新增或修改验证规则
	 * @param request
	 * @param session
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/validateeditframe.view")
	public ModelAndView validateEditFrame(HttpServletRequest request, HttpSession session, ServletResponse response) throws Exception {
		Page curPage = new Page(request);
		// The parameter is named Dono and is passed on under the lower-case key dono.
		String dono = curPage.getParameter("Dono");
		if(dono == null){
			dono = "";
		}
		// Same request-only overload as the other frames, so no object model is bound.
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/FormatDoc/validateeditframe", request);
		mv.addObject("dono", dono);
		return mv;
	}
	
	/**
	 * 预览模版文件
	 * @param request
	 * @param session
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/previewmodelfile.view")
	public ModelAndView previewModelFile(HttpServletRequest request, HttpSession session, ServletResponse response) throws Exception {
		Page curPage = new Page(request);
		String docId = curPage.getParameter("DocID");
		String dirId = curPage.getParameter("DirID");
		if(docId == null){
			docId = "";
		}
		if(dirId == null){
			dirId = "";
		}
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/FormatDoc/previewmodelfile", request);
		mv.addObject("docId", docId);
		mv.addObject("dirId", dirId);
		return mv;
	}
	
	/**
	 * 验证规则列表
	 * @param request
	 * @param session
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/validatelist.view")
	public ModelAndView validateList(HttpServletRequest request, HttpSession session, ServletResponse response) throws Exception {
		Page curPage = new Page(request);
		// Dono is read with the same casing as in validateEditFrame and used under the same key
		// Dono as the list filter.
		String dono = curPage.getParameter("Dono");
		if(dono == null){
			dono = "";
		}
		ASObjectModel doTemp = new ASObjectModel("ValidateList");
		Json listParams = Json.createObject();
		// An absent Dono gives the filter value "".
		listParams.putElement("Dono", dono);
		// The add row carries "All" in its second column, while the delete row leaves it empty.
		String[][] sButtons = {
				{"true" ,"All","Button","新增","新增一条记录","newRecord()","","","","btn_icon_add"},
				{"true" ,"","Button","删除","删除","deleteRecord()","","","","btn_icon_delete"}
		};
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/FormatDoc/validatelist", curPage, doTemp,request);
		ControllerHelp.getRootModel(mv).put("listParams", listParams);
		ControllerHelp.getRootModel(mv).put("buttonModels", ItemHelp.getButtonItemArray(sButtons,curPage));
		return mv;
	}
	
	/**
	 * 验证规则详情
	 * @param request
	 * @param session
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/validateinfo.view")
	public ModelAndView validateInfo(HttpServletRequest request, HttpSession session, ServletResponse response) throws Exception {
		Page curPage = new Page(request);
		// The request parameter is spelled Serialno, with a lower-case n; the value is later
		// stored under serialNo.
		String serialNo = curPage.getParameter("Serialno");
		String dono = curPage.getParameter("Dono");
		if(dono == null){
			dono = "";
		}
		// Both values default to "", so the root model gets strings even when the page opens
		// without them.
		if(serialNo == null){
			serialNo = "";
		}
		ASObjectModel doTemp = new ASObjectModel("ValidateInfo");
		String[][] sButtons = {
				{"true" ,"","Button","保存","","saveRecord()","","","",""}
		};
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/FormatDoc/validateinfo", curPage, doTemp,request);
		// These keys go onto the root model as plain strings rather than into an owresult Json as
		// on the other info pages, so the view reads Dono and serialNo directly.
		ControllerHelp.getRootModel(mv).put("Dono", dono);
		ControllerHelp.getRootModel(mv).put("serialNo", serialNo);
		ControllerHelp.getRootModel(mv).put("buttonModels", ItemHelp.getButtonItemArray(sButtons,curPage));
		return mv;
	}
	
	/**
	 * 字段中文映射
	 * @param request
	 * @param session
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/formatdocnamemap.view")
	public ModelAndView formatDocNameMap(HttpServletRequest request, HttpSession session, ServletResponse response) throws Exception {
		Page curPage = new Page(request);
		String docId = curPage.getParameter("DocID");
		// DirID is read next to DocID because name mappings here are filtered by both keys.
		String dirId = curPage.getParameter("DirID");
		if(docId == null){
			docId = "";
		}
		if(dirId == null){
			dirId = "";
		}
		ASObjectModel doTemp = new ASObjectModel("FDNameMapList");
		String[][] sButtons = {
				{"true" ,"","Button","新增","新增","addRecord()","","","",""},
				{"true" ,"","Button","保存","保存","saveRecord()","","","",""},
				{"true" ,"","Button","删除","删除","deleteRecord()","","","",""}
		};
		// Both filter keys keep the request casing (DocID, DirID) and are "" when absent.
		Json listParams = Json.createObject();
		listParams.putElement("DocID", docId);
		listParams.putElement("DirID", dirId);
		// The view is created after listParams is built, then listParams and the three button
		// items are added to its root model.
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/FormatDoc/formatdocnamemap", curPage, doTemp,request);
		ControllerHelp.getRootModel(mv).put("listParams", listParams);
		ControllerHelp.getRootModel(mv).put("buttonModels", ItemHelp.getButtonItemArray(sButtons,curPage));
		return mv;
	}
}
