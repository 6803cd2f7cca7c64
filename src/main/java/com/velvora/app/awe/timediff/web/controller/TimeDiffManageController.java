/*
 * Spring MVC controller under /TimeDiff that renders the time-difference list page from the
 * TimeDiffList template, with add, save and delete buttons.
 */
package com.velvora.app.awe.timediff.web.controller;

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
@RequestMapping("/TimeDiff")
public class TimeDiffManageController extends ControllerBase{

	@RequestMapping("/TimeDiffList.view")
	public ModelAndView groupPageCatalogList(HttpServletRequest request,ServletResponse response)throws Exception{
		Page curPage = new Page(request);
		ASObjectModel doTemp = new ASObjectModel("TimeDiffList");		
		// Unlike the select pages, records are added and saved on this list page itself. The tenth
		// entry gives the first two buttons an icon class, and the delete button has no tooltip.
		String[][] sButtons = { 
								{"true","All","Button","新增","当前页面新增","afterAdd()","","","","btn_icon_add"},
                             	{"true","All","Button","保存","保存页面数据","saveRecord()","","","","btn_icon_save"},
                             	{"true","All","Button","删除","","deleteRecord()","","","","" }
                            	};
		// The buttons go into this view's root model, so they are attached only after the
		// ModelAndView exists.
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/TimeDiffManage/TimeDiffList", curPage, doTemp, request);
		ControllerHelp.getRootModel(mv).put("buttonModels", ItemHelp.getButtonItemArray(sButtons, curPage));
		return mv;
	}
}
