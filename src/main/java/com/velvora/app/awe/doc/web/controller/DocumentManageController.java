/*
 * Spring MVC handlers under /AppConfig/Document that build the attachment frame view and the
 * attachment file list view. Each handler reads request parameters through Page and turns a
 * missing document number (and user ID) into an empty string. It derives a read-only flag and puts
 * these values into the root model of the view that ControllerHelp creates.
 */
package com.velvora.app.awe.doc.web.controller;

import com.velvora.awe.control.model.Page;
import com.velvora.awe.ui.model.ItemHelp;
import com.velvora.awe.web.controller.ControllerBase;
import com.velvora.awe.web.controller.ControllerHelp;

import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/AppConfig/Document")
public class DocumentManageController extends ControllerBase{
	
	@RequestMapping("/AttachmentFrame.view")
	public ModelAndView attachmentFrame(HttpServletRequest request,ServletResponse response) throws Exception{
		// 转换成页面
		Page curPage = new Page(request);
		// 获取前端传入值
		String docNo = curPage.getParameter("DocNo");
		
		// 判断当前页面是否只读 参数为ReadOnly, 全是只读;
		boolean isReadOnly = "ReadOnly".equals(curPage.getParameter("RightType"));
		
		// A missing DocNo becomes an empty string, so the view always receives a non-null docNo.
		if (docNo == null) docNo = "";

		// One button row with ten columns, which ItemHelp turns into button models; its action
		// string is uploadFiles().
		String[][] sButtons = 
		{
		 	{"true","All","Button","上传","","uploadFiles()","","","",""}
		}; 

		//生成ModelAndView对象
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/Document/AttachmentFrame",request);
		
		ControllerHelp.getRootModel(mv).put("buttonModels", ItemHelp.getButtonItemArray(sButtons,curPage));
		ControllerHelp.getRootModel(mv).put("docNo", docNo);
		ControllerHelp.getRootModel(mv).put("isReadOnly", isReadOnly);
		
		return mv;
	}

	
	@RequestMapping("/AttachmentFiles.view")
	public ModelAndView attachmentFiles(HttpServletRequest request,ServletResponse response) throws Exception{
		// 转换成页面
		Page curPage = new Page(request);
		
		// 获取前端传入值
		String sDocNo = curPage.getParameter("DocNo");
		String sUserID = curPage.getParameter("UserID");
		
		// Both values default to empty strings. Only the exact RightType value ReadOnly makes the
		// page read-only, so a missing parameter gives false without a null check.
		if (sDocNo == null) sDocNo = "";
		if (sUserID == null) sUserID = "";
		
		// 判断当前页面是否只读 参数为ReadOnly, 全是只读;
		boolean isReadOnly = "ReadOnly".equals(curPage.getParameter("RightType"));
		
		//生成ModelAndView对象
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/Document/AttachmentFiles",request);
		ControllerHelp.getRootModel(mv).put("docNo", sDocNo);
		ControllerHelp.getRootModel(mv).put("userID", sUserID);
		ControllerHelp.getRootModel(mv).put("isReadOnly", isReadOnly);
		
		return mv;
	}
	
}
