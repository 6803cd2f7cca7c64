/*
 * Serves demo pages and small JSON services under /case. View handlers build a ModelAndView
 * through ControllerHelp, and some add a code-library tree view or a tab table to the model.
 * Service handlers read the posted ServiceMessage body through messageBody from ControllerBase.
 * They pass its fields to ExampleModel, ExampleHtmlTree or a JBO business-object manager and wrap
 * the result in an OK message.
 */
package com.velvora.app.awe.framecase.web.controller;

import com.velvora.app.awe.framecase.ExampleModel;
import com.velvora.app.awe.framecase.widget.ExampleHtmlTree;
import com.velvora.are.bm.ServiceMessage;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectManager;
import com.velvora.are.jbo.JBOFactory;
import com.velvora.are.lang.json.Json;
import com.velvora.awe.annotation.MappingInterface;
import com.velvora.awe.control.model.Page;
import com.velvora.awe.ui.widget.OHTMLTreeView;
import com.velvora.awe.web.controller.ControllerBase;
import com.velvora.awe.web.controller.ControllerHelp;

import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/case")
public class UICaseController extends ControllerBase {

	/**
	 * A request for /case/.view opens the case main page.
	 */
	@RequestMapping("/.view")
	public ModelAndView test(HttpServletRequest request, HttpSession session,
			ServletResponse response) throws Exception {
		return ControllerHelp.createModelAndView("/FrameCase/casemain", request);
	}

	/**
	 * Literal mappings such as /demoa3uistrip.view are more specific than this pattern, so Spring
	 * routes those requests to their own handlers. Only the remaining names reach this method.
	 * Four names are recognised, and any other leaves mv null, which is then returned.
	 */
	@RequestMapping("/{viewname}.view")
	public ModelAndView jbotreeview(HttpServletRequest request,HttpSession session,  ServletResponse response,
			@PathVariable String viewname)
			throws Exception {
		Page curPage = new Page(request);
		ModelAndView mv=null;
		if("jbotreeview".equals(viewname)){
			OHTMLTreeView tviTemp = new OHTMLTreeView("示例树图");
			// This query and the init arguments are repeated in getProvinces, so any change to the
			// example tree must be made in both places.
			String sSqlTreeView = "from O where CodeNo='ExampleTree' and IsInUse='1' ";
			// The tree reads CODE_LIBRARY rows through the JBO manager, filtered to CodeNo
			// 'ExampleTree' with IsInUse '1'.
			tviTemp.init(
						JBOFactory.getBizObjectManager("jbo.sys.CODE_LIBRARY"),
						"SortNo", "ItemName", "ItemName", "",
						"", sSqlTreeView);
			mv = ControllerHelp.createModelAndView("/FrameCase/widget/treeview/demojbotree", curPage, request);
			// The built tree is put into the root model under the key treeViewTemp.
			ControllerHelp.getRootModel(mv).put("treeViewTemp", tviTemp);
		}else  if("codenotreeview".equals(viewname)){
			mv = ControllerHelp.createModelAndView("/FrameCase/widget/treeview/democodetree", curPage, request);
		}else  if("customtreeview".equals(viewname)){
			mv = ControllerHelp.createModelAndView("/FrameCase/widget/treeview/democusttree", curPage, request);
		}else  if("demotreebyservice".equals(viewname)){
			mv = ControllerHelp.createModelAndView("/FrameCase/widget/treeview/demotreebyservice", curPage, request);
		}
		return mv;
	}    
	
	@RequestMapping("/demoa3uistrip.view")
	public ModelAndView demoA3UIStrip(HttpServletRequest request, HttpSession session,
			ServletResponse response) throws Exception {
		Page curPage = new Page(request);
		return ControllerHelp.createModelAndView("/FrameCase/widget/demoa3uistrip", curPage, request);
	}

	@RequestMapping("/demoa3uitab.view")
	public ModelAndView demoA3UITab(HttpServletRequest request, HttpSession session,
			ServletResponse response) throws Exception {
		Page curPage = new Page(request);
		ModelAndView mv = ControllerHelp.createModelAndView("/FrameCase/widget/demoa3uitab", curPage, request);
		
		// Each row describes one tab. The first row has five strings and carries a parameter
		// string, while the List and Frame rows have four strings with an empty fourth entry.
		String[][] sTabStrip = { 
				{ "true", "Info案例",
						"/FrameCase/widget/dw/ExampleInfo.jsp",
						"ExampleId=2013012300000001", "" },

				{ "true", "List案例",
						"/FrameCase/widget/dw/ExampleList.jsp", "" },

				{ "true", "Frame案例", "/FrameCase/Layout/ExampleFrame.jsp", "" }

		};
		// The tab table is exposed to the view under the model key "tabs".
		mv.addObject("tabs", sTabStrip);
		return mv;

	}
	
	
	@RequestMapping(value = "/getdemotreemodel.serv", method = RequestMethod.POST)
	@ResponseBody
	public ServiceMessage<?> getProvinces(HttpServletRequest request,
			@RequestBody ServiceMessage<?> sm) throws Exception {

		// Builds the same example tree as the jbotreeview page, but returns only its tree model as
		// JSON data instead of a rendered page.
		OHTMLTreeView tviTemp = new OHTMLTreeView("示例树图");
		String sSqlTreeView = "from O where CodeNo='ExampleTree' and IsInUse='1' ";
		tviTemp.init(JBOFactory.getBizObjectManager("jbo.sys.CODE_LIBRARY"),
				"SortNo", "ItemName", "ItemName", "", "",
				sSqlTreeView);
		
		//返回示例树的模型数据
		ServiceMessage<?> smOut = ServiceMessage.getOKMessage();
		// The model is placed in the reply body under DemoTreeModel.
		smOut.getBody().putElement("DemoTreeModel", tviTemp.getTreeModel());
		return smOut;
	}
	
	
	@RequestMapping(value="/htmltree/save.serv",method=RequestMethod.POST)
	@ResponseBody
	@MappingInterface("htmltree保存")
	public ServiceMessage saveTree(HttpServletRequest request,@RequestBody ServiceMessage sm)throws Exception {
		// Both tree services expect the posted body to carry a Data object, which is handed to a
		// fresh ExampleHtmlTree. Whatever saveTree returns becomes the payload of the OK message.
		Json body = messageBody(sm);
		Json data =body.getJson("Data");
		ExampleHtmlTree htmltree = new ExampleHtmlTree();
		htmltree.setData(data);
		return ServiceMessage.getOKMessage(htmltree.saveTree());
	}
	
	@RequestMapping(value="/htmltree/deletestory.serv",method=RequestMethod.POST)
	@ResponseBody
	@MappingInterface("删除htmltree节点")
	public ServiceMessage deleteStory(HttpServletRequest request,@RequestBody ServiceMessage sm)throws Exception {
		Json body = messageBody(sm);
		Json data =body.getJson("Data");
		ExampleHtmlTree htmltree = new ExampleHtmlTree();
		htmltree.setData(data);
		// Works like saveTree, but returns the result of deleteStory on the same Data object.
		return ServiceMessage.getOKMessage(htmltree.deleteStory());
	}
	
	@RequestMapping(value="/service/getexamplename.serv",method=RequestMethod.POST)
	@ResponseBody
	@MappingInterface("根据ExampleId获取ExampleName")
	public ServiceMessage getExampleName(HttpServletRequest request,@RequestBody ServiceMessage sm)throws Exception {
		Json body = messageBody(sm);
		// ExampleId is taken from the request body, and the looked-up name is returned as the
		// message payload.
		String exampleId = body.getString("ExampleId");
		return ServiceMessage.getOKMessage(ExampleModel.getExampleName(exampleId));
	}
	
	/**
	 * 复制数据
	 */
	@RequestMapping(value = "/demodata/copy.serv", method = RequestMethod.POST)
	@ResponseBody
	public ServiceMessage copyDemoData(HttpServletRequest request,
			@RequestBody ServiceMessage sm) throws Exception {
		Json body = messageBody(sm);
		String serialNo = body.getString("SerialNo");
		BizObjectManager manager = JBOFactory.getBizObjectManager("jbo.ui.test.TEST_CUSTOMER_INFO");
		// SerialNo is bound as a named query parameter, so the posted value is not spliced into
		// the query text.
		BizObject biz = manager.createQuery("SerialNo=:SerialNo").setParameter("SerialNo", serialNo).getSingleResult(false);
		BizObject newBiz = manager.newObject();
		// The new object first takes every attribute of the source record.
		newBiz.setAttributesValue(biz);
		//清空主键
		newBiz.setAttributeValue("SerialNo", null);
		manager.saveObject(newBiz);
		return ServiceMessage.getOKMessage();
	}
	
	@RequestMapping(value = "/dw/deletebyids.serv", method = RequestMethod.POST)
	@ResponseBody
	public ServiceMessage deleteExampleByIds(HttpServletRequest request,
			@RequestBody ServiceMessage sm) throws Exception {
		Json body = messageBody(sm);
		// ExampleIds is passed on as one unsplit string, so its format is whatever
		// deleteExampleByIds accepts.
		String exampleIds = body.getString("ExampleIds");
		ExampleModel.deleteExampleByIds(exampleIds);
		return ServiceMessage.getOKMessage();
	}
	
}
