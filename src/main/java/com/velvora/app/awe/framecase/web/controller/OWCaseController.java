/*
 * Handles the demo list, form and wizard pages under /case/ow, plus the JSON save, delete and
 * lookup calls those pages make. Each ".view" handler wraps the request in a Page, loads an
 * ASObjectModel from a named template, adjusts it, and builds the ModelAndView through
 * ControllerHelp; most list views then add the shared "listParams" entry and some add button
 * models. Each ".serv" handler takes a ServiceMessage posted as JSON, may validate it with
 * ValidSupport and coerce NUMBER1, forwards it through the default OSFClient, and returns the
 * reply. The only shared state is the logger, so handlers can be called in any order.
 */
package com.velvora.app.awe.framecase.web.controller;

import com.velvora.are.ARE;
import com.velvora.are.bm.ServiceMessage;
import com.velvora.are.lang.StringX;
import com.velvora.are.lang.json.Json;
import com.velvora.are.lang.json.JsonEncoder;
import com.velvora.are.log.Log;
import com.velvora.awe.control.model.Page;
import com.velvora.awe.dw.ASObjectModel;
import com.velvora.awe.dw.ui.validator.ValidSupport;
import com.velvora.awe.ui.model.ItemHelp;
import com.velvora.awe.web.controller.ControllerHelp;
import com.velvora.osf.client.OSFClient;

import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/case/ow")
public class OWCaseController {
	
	/**
	 * Used only by the ".serv" handlers to debug-log incoming messages and, in some of them, the
	 * outgoing ones.
	 */
	private Log log = ARE.getLog(OWCaseController.class);

	@RequestMapping("/demolistsimple.view")
	public ModelAndView demolistsimple(HttpServletRequest request,ServletResponse response) throws Exception {
		// Page wraps the request and supplies parameters and context to ControllerHelp and
		// ItemHelp throughout the handler.
		Page curPage = new Page(request);
		ASObjectModel doTemp = new ASObjectModel("TestCustomerList");
		doTemp.setAlign("TELEPHONE","3");
		// setAlign is applied before the view is created; the later column changes run after
		// createModelAndView has already received doTemp.
		ModelAndView mv = ControllerHelp.createModelAndView("/FrameCase/ow/list/demolistsimple",curPage,doTemp,request);
		
		// Adds the same fixed "serialno" entry to the root model that most list views here get;
		// see setListParams.
		setListParams(mv);
		
		// Sets the header of CUSTOMERNAME2 to a literal Chinese caption, after createModelAndView
		// has already taken the object model.
		doTemp.setColumnAttribute("CUSTOMERNAME2", "colheader", "虚拟字段测试");
		
		doTemp.setVisible("isinuse", false);
		
		doTemp.setCheckFormat("NUMBER1", "16");
		
		// Runs after the column tweaks above, so the exported field models see the relabelled
		// header and the hidden isinuse column.
		ControllerHelp.setExportFieldModels(mv, doTemp);
		
		// Each row has eleven strings. The first is the "true" flag that ItemHelp reads, the
		// fourth and fifth are the label texts, and the sixth is the client-side function the
		// button calls.
		String sButtons[][] = {
			{"true","","Button","新增","新增","add()","","","","btn_icon_add",""},
			{"true","","Button","详情","详情","edit()","","","","btn_icon_detail",""},
			{"true","","Button","导出","导出","exportRecords()","","","","btn_icon_detail",""},
			{"true","","Button","弹出详情","弹出详情","editpop()","","","","btn_icon_detail", ""},
			{"true","","Button","删除","删除","deleteRecord()","","","","btn_icon_delete",""}
		};
		// Button models go into the root model under "buttonModels" after the view exists, because
		// getRootModel reads them from mv.
		ControllerHelp.getRootModel(mv).put("buttonModels", ItemHelp.getButtonItemArray(sButtons, curPage));
		
		return mv;
	}
	
	@RequestMapping("/demolistmulty.view")
	public ModelAndView demolistmulty(HttpServletRequest request,ServletResponse response) throws Exception {
		Page curPage = new Page(request);
		
		ASObjectModel doTemp = new ASObjectModel("TestCustomerList");
		// Lock count of 2 is the only change from the simple list; it uses the same template and
		// the same listParams.
		doTemp.setLockCount(2);
		ModelAndView mv = ControllerHelp.createModelAndView("/FrameCase/ow/list/demolistmulty",curPage,doTemp,request);
		
		setListParams(mv);
		
		return mv;
	}
	
	@RequestMapping("/demolistedit.view")
	public ModelAndView demolistedit(HttpServletRequest request,ServletResponse response) throws Exception {
		Page curPage = new Page(request);
		ASObjectModel doTemp = new ASObjectModel("TestListEdit");
		ModelAndView mv = ControllerHelp.createModelAndView("/FrameCase/ow/list/demolistedit",curPage,doTemp,request);
		
		setListParams(mv);
		
		return mv;
	}
	
	@RequestMapping("/demolistcount.view")
	public ModelAndView demolistcount(HttpServletRequest request,ServletResponse response) throws Exception {
		Page curPage = new Page(request);
		ASObjectModel doTemp = new ASObjectModel("ExampleNumber");
		ModelAndView mv = ControllerHelp.createModelAndView("/FrameCase/ow/list/demolistcount",curPage,doTemp,request);
		
		setListParams(mv);
		
		return mv;
	}
	
	@RequestMapping("/demolistregular.view")
	public ModelAndView demolistregular(HttpServletRequest request,ServletResponse response) throws Exception {
		Page curPage = new Page(request);
		ASObjectModel doTemp = new ASObjectModel("TestCustomerList");
		ModelAndView mv = ControllerHelp.createModelAndView("/FrameCase/ow/list/demolistregular",curPage,doTemp,request);
		
		setListParams(mv);
		
		return mv;
	}
	
	@RequestMapping("/demolistevent2.view")
	public ModelAndView demolistevent2(HttpServletRequest request,ServletResponse response) throws Exception {
		Page curPage = new Page(request);
		ASObjectModel doTemp = new ASObjectModel("TestCustomerList");
		ModelAndView mv = ControllerHelp.createModelAndView("/FrameCase/ow/list/demolistevent2",curPage,doTemp,request);
		
		setListParams(mv);
		
		return mv;
	}
	
	@RequestMapping("/demolistdmenu.view")
	public ModelAndView demolistdmenu(HttpServletRequest request,ServletResponse response) throws Exception {
		Page curPage = new Page(request);
		ASObjectModel doTemp = new ASObjectModel("TestListDMenu");
		ModelAndView mv = ControllerHelp.createModelAndView("/FrameCase/ow/list/demolistdmenu",curPage,doTemp,request);
		
		setListParams(mv);
		
		return mv;
	}
	
	@RequestMapping("/demolistwithaction.view")
	public ModelAndView demolistwithaction(HttpServletRequest request,ServletResponse response) throws Exception {
		Page curPage = new Page(request);
		ASObjectModel doTemp = new ASObjectModel("TestCustomerList");
		ModelAndView mv = ControllerHelp.createModelAndView("/FrameCase/ow/list/demolistwithaction",curPage,doTemp,request);
		
		setListParams(mv);
		
		return mv;
	}
	
	@RequestMapping("/democustomlistfilter.view")
	public ModelAndView democustomlistfilter(HttpServletRequest request,ServletResponse response) throws Exception {
		Page curPage = new Page(request);
		ASObjectModel doTemp = new ASObjectModel("TestCustomerList");
		ModelAndView mv = ControllerHelp.createModelAndView("/FrameCase/ow/list/demolistcustomfilter",curPage,doTemp,request);
		
		setListParams(mv);
		
		return mv;
	}
	
	@RequestMapping("/demodupcolumnlist.view")
	public ModelAndView demodupcolumnlist(HttpServletRequest request,ServletResponse response) throws Exception {
		Page curPage = new Page(request);
		ASObjectModel doTemp = new ASObjectModel("TestDupColList");
		// Unlike the other list views, this one returns the view directly and gets no listParams.
		return ControllerHelp.createModelAndView("/FrameCase/ow/list/demodupcolumnlist",curPage,doTemp,request);
	}
	
	@RequestMapping("/demowizard.view")
	public ModelAndView demowizard(HttpServletRequest request,ServletResponse response) throws Exception {
		Page curPage = new Page(request);
		ASObjectModel doTemp = new ASObjectModel("TestCustomerList");
		// The wizard view reuses the customer list template and its listParams even though its
		// view path sits outside the list folder.
		ModelAndView mv = ControllerHelp.createModelAndView("/FrameCase/ow/demowizard",curPage,doTemp,request);
		
		setListParams(mv);
		
		return mv;
	}
	
	@RequestMapping(value = "/getprovinces.serv",method = RequestMethod.POST)
	public @ResponseBody ServiceMessage<?> getProvinces(HttpServletRequest request,@RequestBody ServiceMessage<?> sm) throws Exception {
		// The whole incoming message is JSON-encoded for the debug log before anything else, even
		// though only its app head is used afterwards.
		log.debug("request_message_in:" + JsonEncoder.encode(sm));
		// First level of the area cascade: it asks for AreaCode entries with the sort number "__"
		// and copies only the app head from the caller.
		ServiceMessage<?> smIn = ControllerHelp.createListServiceMessage("awe.system.CodeService.getCodeListBySortNo",sm.getAppHead());
		smIn.getBody()
			.putElement("codeNo", "AreaCode")
			.putElement("sortNo", "__")
			;
		
		ServiceMessage<?> smOut = OSFClient.getDefaultClient().callService(smIn);
		ControllerHelp.fixMessage(smOut);
		
		return smOut;
	}
	
	@RequestMapping(value = "/getcities.serv",method = RequestMethod.POST)
	public @ResponseBody ServiceMessage<?> getCities(HttpServletRequest request,@RequestBody ServiceMessage<?> sm) throws Exception {
		log.debug("request_message_in:" + JsonEncoder.encode(sm));
		
		// The province code comes from a request parameter through Page, not from the posted
		// message body.
		Page curPage = new Page(request);
		
		String sortNo = curPage.getParameter("prov");
		// An empty or missing province returns an OK message with an empty body, so no service
		// call is made.
		if(StringX.isEmpty(sortNo)) return ServiceMessage.getOKMessage("");
		
		// Keeps the first two characters, so a value shorter than two characters makes substring
		// throw. For example, prov "110000" becomes "11", and the query sortNo is "11__".
		sortNo = sortNo.substring(0,2);
		
		ServiceMessage<?> smIn = ControllerHelp.createListServiceMessage("awe.system.CodeService.getCodeListBySortNo",sm.getAppHead());
		smIn.getBody()
			.putElement("codeNo", "AreaCode")
			.putElement("sortNo", sortNo + "__")
			;
		
		ServiceMessage<?> smOut = OSFClient.getDefaultClient().callService(smIn);
		ControllerHelp.fixMessage(smOut);
		
		return smOut;
	}
	
	@RequestMapping(value = "/getareas.serv",method = RequestMethod.POST)
	public @ResponseBody ServiceMessage<?> getAreas(HttpServletRequest request,@RequestBody ServiceMessage<?> sm) throws Exception {
		log.debug("request_message_in:" + JsonEncoder.encode(sm));
		
		Page curPage = new Page(request);
		
		// Second level of the cascade: the city code comes from the "city" request parameter.
		String sortNo = curPage.getParameter("city");
		if(StringX.isEmpty(sortNo)) return ServiceMessage.getOKMessage("");
		
		// Keeps the first four characters, so a city value of at least four characters is
		// required. For example, city "110100" becomes "1101", and the query sortNo is "1101__".
		sortNo = sortNo.substring(0,4);
		
		ServiceMessage<?> smIn = ControllerHelp.createListServiceMessage("awe.system.CodeService.getCodeListBySortNo",sm.getAppHead());
		smIn.getBody()
			.putElement("codeNo", "AreaCode")
			.putElement("sortNo", sortNo + "__")
			;
		
		ServiceMessage<?> smOut = OSFClient.getDefaultClient().callService(smIn);
		ControllerHelp.fixMessage(smOut);
		
		return smOut;
		
	}
	
	@RequestMapping(value = "/saveall.serv",method = RequestMethod.POST)
	public @ResponseBody ServiceMessage<?> saveAll(HttpServletRequest request,@RequestBody ServiceMessage<?> sm) throws Exception{
		
		log.debug("request_message_in:" + JsonEncoder.encode(sm));
		// A fresh message is created for the reply, so the caller gets back only a response code
		// and message, never the service's body.
		ServiceMessage<?> result = new ServiceMessage();
		
		Page curPage = new Page(request);
		
		//校验
		Json listErros = ValidSupport.validData("TestCustomerList", sm.getBody(), request);
		// Validation errors end the request here, before any service call.
		if(listErros != null) return ValidSupport.fillValidErrors(listErros, result);
		
		//数值型为空处理
		Json customerlist = sm.getBody();
		if(customerlist != null) {
			// Every element of the body must be a Json row, or the cast throws. The rows are
			// changed in place, so the same objects are what get forwarded below.
			for(int i=0;i < customerlist.size();i++) {
				Json item = (Json)customerlist.getValue(i);
				// An empty NUMBER1 is stored as the integer 0, and any other value is replaced by
				// its getDouble reading. For example, "12" becomes 12.0, and "" or a missing key
				// becomes 0.
				if(StringX.isEmpty(item.getString("NUMBER1"))){
					item.putElement("NUMBER1", 0);
				}else{
					item.putElement("NUMBER1", item.getDouble("NUMBER1"));
				}
			}
		}
		
		// Built from curPage rather than from the caller's app head, unlike the area lookups.
		ServiceMessage<?> smIn = ControllerHelp.createInfoServiceMessage("a3web.demo.Customer.saveAll", curPage);
		smIn.getBody()
			.putElement("customerlist", sm.getBody())
			;
		
		ServiceMessage<?> smOut = OSFClient.getDefaultClient().callService(smIn);
		ControllerHelp.fixMessage(smOut);
		
		// Only the response code and message are copied from the service reply into the new
		// result.
		result.getSysHead().setResponseCode(smOut.getSysHead().getResponseCode());
		result.getSysHead().setResponseMessage(smOut.getSysHead().getResponseMessage());
		
		log.debug("request_message_out:" + JsonEncoder.encode(result));
		return result;
	}
	
	@RequestMapping(value = "/{dono}/saveAllforListDMenu.serv",method=RequestMethod.POST)
	public @ResponseBody ServiceMessage<?> saveAllforListDMenu(HttpServletRequest request,@RequestBody ServiceMessage<?> sm, @PathVariable String dono) throws Exception{
		
		log.debug("request_message_in:" + JsonEncoder.encode(sm));
		ServiceMessage<?> result = new ServiceMessage();
		
		Page curPage = new Page(request);
		
		//校验
		Json listErros = ValidSupport.validData(dono, sm.getBody(), request);
		if(listErros != null) return ValidSupport.fillValidErrors(listErros, result);
		
		//数值型为空处理
		Json customerlist = sm.getBody();
		if(customerlist != null) {
			for(int i=0;i < customerlist.size();i++) {
				// Same coercion as saveAll: empty NUMBER1 becomes 0, and anything else becomes its
				// getDouble value.
				Json item = (Json)customerlist.getValue(i);
				if(StringX.isEmpty(item.getString("NUMBER1"))){
					item.putElement("NUMBER1", 0);
				}else{
					item.putElement("NUMBER1", item.getDouble("NUMBER1"));
				}
			}
		}
		
		ServiceMessage<?> smIn = ControllerHelp.createInfoServiceMessage("a3web.demo.Customer.saveAll", curPage);
		smIn.getBody()
			.putElement("customerlist", sm.getBody())
			;
		
		ServiceMessage<?> smOut = OSFClient.getDefaultClient().callService(smIn);
		ControllerHelp.fixMessage(smOut);
		
		// As in saveAll, the reply holds only the service's response code and message.
		result.getSysHead().setResponseCode(smOut.getSysHead().getResponseCode());
		result.getSysHead().setResponseMessage(smOut.getSysHead().getResponseMessage());
		
		log.debug("request_message_out:" + JsonEncoder.encode(result));
		return result;
		
	}

	@RequestMapping(value = "/deleteinfos.serv",method = RequestMethod.POST)
	public @ResponseBody ServiceMessage<?> deleteInfos(HttpServletRequest request,@RequestBody ServiceMessage<?> sm) throws Exception {
		log.debug("request_message_in:" + JsonEncoder.encode(sm));
		
		Page curPage = new Page(request);
		ServiceMessage<?> smIn = ControllerHelp.createInfoServiceMessage("a3web.demo.Customer.delete", curPage);
		// serialNos must be a String in the posted body, or the cast throws. It is passed through
		// unchanged, whatever list format the client uses.
		smIn.getBody().putElement("serialNos", (String)sm.getBody().getValue("serialNos"));
		
		ServiceMessage<?> smOut = OSFClient.getDefaultClient().callService(smIn);
		ControllerHelp.fixMessage(smOut);
		
		log.debug("request_message_out:" + JsonEncoder.encode(smOut));
		// Unlike the save handlers, the fixed service reply itself is returned, body included.
		return smOut;
	}
	
	@RequestMapping("/demoinfosimple.view")
	public ModelAndView demoinfosimple(HttpServletRequest request,ServletResponse response) throws Exception {
		Page curPage = new Page(request);
		String serialNo = curPage.getParameter("serialNo");
		// A missing serialNo is turned into an empty string before it is put in the model. Only
		// this view and the two DMenu info views do this; the others may put null.
		if(serialNo == null) serialNo = ""; 
		ASObjectModel doTemp = new ASObjectModel("case.TestCustomerInfo");
		ModelAndView mv = ControllerHelp.createModelAndView("/FrameCase/ow/info/demoinfosimple",curPage,doTemp,request);
		ControllerHelp.getRootModel(mv).put("serialNo", serialNo);
		
		// Rows here have ten strings, one fewer than the list buttons above.
		String sButtons[][] = {
			{"true","All","Button","保存","保存所有修改","saveRecord()","","","",""},
			{"true","All","Button","暂存","保存所有修改","tempSave()","","","",""},
			{!StringX.isSpace(curPage.getParameter("PrevUrl"))+"","All","Button","返回","返回列表","returnList()","","","",""}
		};
		
		ControllerHelp.getRootModel(mv).put("buttonModels", ItemHelp.getButtonItemArray(sButtons, curPage));
		
		return mv;
	}
	
	@RequestMapping("/demoinfoevent2.view")
	public ModelAndView demoinfoevent2(HttpServletRequest request,ServletResponse response) throws Exception {
		Page curPage = new Page(request);
		String serialNo = curPage.getParameter("serialNo");
		// serialNo is not defaulted here, so the model gets null when the parameter is absent.
		ASObjectModel doTemp = new ASObjectModel("TestCustomerInfo");
		ModelAndView mv = ControllerHelp.createModelAndView("/FrameCase/ow/info/demoinfoevent2",curPage,doTemp,request);
		ControllerHelp.getRootModel(mv).put("serialNo", serialNo);
		return mv;
	}
	
	@RequestMapping("/demoinfogroup.view")
	public ModelAndView demoinfogroup(HttpServletRequest request,ServletResponse response) throws Exception {
		Page curPage = new Page(request);
		String serialNo = curPage.getParameter("serialNo");
		ASObjectModel doTemp = new ASObjectModel("ExampleInfoGroup");
		ModelAndView mv = ControllerHelp.createModelAndView("/FrameCase/ow/info/demoinfogroup",curPage,doTemp,request);
		ControllerHelp.getRootModel(mv).put("serialNo", serialNo);
		return mv;
	}
	
	@RequestMapping("/demoinfocalendarwidget.view")
	public ModelAndView demoinfocalendarwidget(HttpServletRequest request,ServletResponse response) throws Exception {
		Page curPage = new Page(request);
		String serialNo = curPage.getParameter("serialNo");
		ASObjectModel doTemp = new ASObjectModel("TestInfoForDatePicker");
		ModelAndView mv = ControllerHelp.createModelAndView("/FrameCase/ow/info/demoinfocalendarwidget",curPage,doTemp,request);
		ControllerHelp.getRootModel(mv).put("serialNo", serialNo);
		return mv;
	}
	
	@RequestMapping("/demoinfospecjs.view")
	public ModelAndView demoinfospecjs(HttpServletRequest request,ServletResponse response) throws Exception {
		Page curPage = new Page(request);
		String serialNo = curPage.getParameter("serialNo");
		ASObjectModel doTemp = new ASObjectModel("TestCustomerInfo");
		ModelAndView mv = ControllerHelp.createModelAndView("/FrameCase/ow/info/demoinfospecjs",curPage,doTemp,request);
		ControllerHelp.getRootModel(mv).put("serialNo", serialNo);
		return mv;
	}
	
	@RequestMapping("/demoinfocvalid.view")
	public ModelAndView demoinfocvalid(HttpServletRequest request,ServletResponse response) throws Exception {
		Page curPage = new Page(request);
		String serialNo = curPage.getParameter("serialNo");
		ASObjectModel doTemp = new ASObjectModel("TestCustomerInfo");
		ModelAndView mv = ControllerHelp.createModelAndView("/FrameCase/ow/info/demoinfocvalid",curPage,doTemp,request);
		ControllerHelp.getRootModel(mv).put("serialNo", serialNo);
		return mv;
	}
	
	@RequestMapping("/demoinfodmenu.view")
	public ModelAndView demoinfodmenu(HttpServletRequest request,ServletResponse response) throws Exception {
		Page curPage = new Page(request);
		String serialNo = curPage.getParameter("serialNo");
		if(serialNo == null) serialNo = ""; 
		ASObjectModel doTemp = new ASObjectModel("TestInfoDMenu");
		ModelAndView mv = ControllerHelp.createModelAndView("/FrameCase/ow/info/demoinfodmenu",curPage,doTemp,request);
		ControllerHelp.getRootModel(mv).put("serialNo", serialNo);
		return mv;
	}
	
	@RequestMapping("/demoinfodmenu2.view")
	public ModelAndView demoinfodmenu2(HttpServletRequest request,ServletResponse response) throws Exception {
		Page curPage = new Page(request);
		String serialNo = curPage.getParameter("serialNo");
		if(serialNo == null) serialNo = ""; 
		// Uses the "case."-prefixed template, while demoinfodmenu uses the unprefixed name.
		ASObjectModel doTemp = new ASObjectModel("case.TestInfoDMenu");
		ModelAndView mv = ControllerHelp.createModelAndView("/FrameCase/ow/info/demoinfodmenu2",curPage,doTemp,request);
		ControllerHelp.getRootModel(mv).put("serialNo", serialNo);
		return mv;
	}
	
	@RequestMapping("/demoinfomulticols.view")
	public ModelAndView demoinfomulticols(HttpServletRequest request,ServletResponse response) throws Exception {
		Page curPage = new Page(request);
		ASObjectModel doTemp = new ASObjectModel("TestInfoMultiCols");
		
		//直接同步调用
		String serialNo = curPage.getParameter("serialNo");
		// Loads the record synchronously before the view is built, so the page arrives already
		// filled in; the service must answer before the page renders.
		ServiceMessage<?> smIn = ControllerHelp.createInfoServiceMessage("a3web.demo.Customer.getBySerialNo", curPage);
		smIn.getBody().putElement("serialNo",serialNo);
		ServiceMessage<?> smOut = OSFClient.getDefaultClient().callService(smIn);
		
		Json customerDetail = (Json)smOut.getBody().getValue("customerdetail");
		
		ModelAndView mv = ControllerHelp.createModelAndView("/FrameCase/ow/info/demoinfomulticols",curPage,doTemp,request);
		ControllerHelp.getRootModel(mv).put("customerDetail", customerDetail);
		return mv;
	}
	
	@RequestMapping("/demomultipage.view")
	public ModelAndView demomultipage(HttpServletRequest request,ServletResponse response) throws Exception {
		Page curPage = new Page(request);
		// The only view built without an object model, using the createModelAndView overload that
		// takes just the page and request.
		return ControllerHelp.createModelAndView("/FrameCase/ow/demomultipage",curPage,request);
	}
	
	@RequestMapping(value = "/saveinforDMenu.serv",method = RequestMethod.POST)
	public @ResponseBody ServiceMessage<?> saveinforDMenu(HttpServletRequest request,@RequestBody ServiceMessage<?> sm) throws Exception {
		log.debug("request_message_in:" + JsonEncoder.encode(sm));
		Page curPage = new Page(request);
		// Expects a single Json object as the body, not a list. A null body would fail at the
		// NUMBER1 check.
		Json body = sm.getBody();
		if(StringX.isEmpty(body.getString("NUMBER1"))){
			body.putElement("NUMBER1", 0);
		}else{
			body.putElement("NUMBER1", body.getDouble("NUMBER1"));
		}
		
		// Validation and the save itself are delegated to ControllerHelp with the TestInfoDMenu
		// template, after NUMBER1 has been coerced in the body it receives.
		return ControllerHelp.callInfoSaveService("TestInfoDMenu", sm, curPage, request);

	}
	
	@RequestMapping(value = "/demomultisave.serv",method = RequestMethod.POST)
	public @ResponseBody ServiceMessage<?> demomultisave(HttpServletRequest request,@RequestBody ServiceMessage<?> sm) throws Exception {
		log.debug("request_message_in:" + JsonEncoder.encode(sm));
		Page curPage = new Page(request);
		ServiceMessage<?> result = new ServiceMessage();
		
		//校验
		Json detailErros = ValidSupport.validData("TestCustomerInfo", (Json)sm.getBody().getValue("customerdetail"), request);
		if(detailErros != null) return ValidSupport.fillValidErrors(detailErros, result);
		Json listErros = ValidSupport.validData("TestCustomerList", (Json)sm.getBody().getValue("customerlist"), request);
		if(listErros != null) return ValidSupport.fillValidErrors(listErros, result);

		//数值型字段为空保存问题
		Json customerdetail = sm.getBody().getJson("customerdetail");
		if(StringX.isEmpty(customerdetail.getString("NUMBER1"))){
			customerdetail.putElement("NUMBER1", 0);
		}else{
			customerdetail.putElement("NUMBER1", customerdetail.getDouble("NUMBER1"));
		}
		
		//数值型为空处理
		Json customerlist = sm.getBody().getJson("customerlist");
		// Unlike the detail, a missing list is allowed and skipped.
		if(customerlist != null) {
			for(int i=0;i < customerlist.size();i++) {
				Json item = (Json)customerlist.getValue(i);
				if(StringX.isEmpty(item.getString("NUMBER1"))){
					item.putElement("NUMBER1", 0);
				}else{
					item.putElement("NUMBER1", item.getDouble("NUMBER1"));
				}
			}
		}
		
		ServiceMessage<?> smIn = ControllerHelp.createInfoServiceMessage("a3web.demo.Customer.multisave", curPage);
		// getValue returns the objects that were just modified, so the coerced detail and rows are
		// what the multisave service receives.
		smIn.getBody()
			.putElement("customerdetail", sm.getBody().getValue("customerdetail"))
			.putElement("customerlist", sm.getBody().getValue("customerlist"))
			;
		
		ServiceMessage<?> smOut = OSFClient.getDefaultClient().callService(smIn);
		ControllerHelp.fixMessage(smOut);
		
		result.getSysHead().setResponseCode(smOut.getSysHead().getResponseCode());
		result.getSysHead().setResponseMessage(smOut.getSysHead().getResponseMessage());
		return result;
	}
	
	@RequestMapping("/demolistsimple2.view")
	public ModelAndView demolistsimple2(HttpServletRequest request,ServletResponse response) throws Exception {
		Page curPage = new Page(request);
		ASObjectModel doTemp = new ASObjectModel("case.TestCustomerList");
		doTemp.setAlign("TELEPHONE","3");
		ModelAndView mv = ControllerHelp.createModelAndView("/FrameCase/ow/list/demolistsimple2",curPage,doTemp,request);
		
		setListParams(mv);
		
		// An empty button array still sets "buttonModels", so the page gets no buttons rather than
		// a missing entry.
		String sButtons[][] = {
		};
		ControllerHelp.getRootModel(mv).put("buttonModels", ItemHelp.getButtonItemArray(sButtons, curPage));
		
		return mv;
	}
	
	@RequestMapping(value = "/find.serv",method = RequestMethod.POST)
	public @ResponseBody ServiceMessage<?> findAll(HttpServletRequest request,@RequestBody ServiceMessage<?> sm) throws Exception {
		// The query is built from the owFind helper for the case.TestCustomerList template, and
		// only the caller's app head is reused.
		ServiceMessage<?> smIn = ControllerHelp.owFindServiceMessage("case.TestCustomerList",sm.getAppHead());
		ServiceMessage<?> smOut = OSFClient.getDefaultClient().callService(smIn);
		// The reply must contain "owresult" holding Json rows, since it is iterated and each row
		// is cast without a check.
		Json owresult = smOut.getBody().getJson("owresult");
		for(Object o:owresult.valueList()){
			Json jo = (Json)o;
			if(StringX.isEmpty(jo.getString("TELEPHONE"))){
				jo.putElement("TELEPHONE", "空");
			}
		}
		return smOut;
	}
	
	/**
	 * Shared by most list views. It builds a new Json object on each call, so views never share or
	 * change each other's parameters.
	 */
	private void setListParams(ModelAndView mv) {
		Json listParams = Json.createObject();
		// The fixed "serialno" value is the only list parameter passed to the views.
		listParams.putElement("serialno", "2016%");
		ControllerHelp.getRootModel(mv).put("listParams", listParams);
	}

}
