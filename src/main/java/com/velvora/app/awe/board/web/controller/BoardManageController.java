/*
 * A Spring MVC controller under /AppConfig/BoardManage builds the board-management pages: a frame,
 * the board list, a single-board form and a board's attachment list. Each handler except the frame
 * wraps the request in a Page, loads a named ASObjectModel, renders the matching view and adds
 * button models built from string tables. Each button invokes a page-side script function such as
 * my_add() or saveRecord().
 */
package com.velvora.app.awe.board.web.controller;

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

@Controller("awe-boardManageController")
@RequestMapping("/AppConfig/BoardManage")
public class BoardManageController extends ControllerBase {

    @RequestMapping("/BoardFrame.view")
    public ModelAndView boardFrame(HttpServletRequest request, ServletResponse resp) throws Exception {
        return ControllerHelp.createModelAndView("/AppConfig/BoardManage/BoardFrame", request);
    }

    /**
     * Function: Board List
     */
    @RequestMapping("/BoardList.view")
    public ModelAndView boardList(HttpServletRequest request, ServletResponse resp) throws Exception {
        Page curPage = new Page(request);
        ASObjectModel doTemp = new ASObjectModel("BoardList");

        // Each row describes one button, and its sixth entry names the script function run on
        // click, e.g. my_del() for delete. The details row carries "false" in its first entry,
        // unlike the others.
        String[][] sButtons = {
            {"true","All","Button","新增公告","新增公告","my_add()","","","",""}, 
            {"true","All","Button","删除公告","删除公告","my_del()","","","",""}, 
            {"false","","Button","公告详情","查看公告详情","my_detail()","","","",""},
            {"true","","Button","上传附件","上传查看附件","DocAttachFrame()","","","",""},
            {"true","","Button","附件管理","查看附件","DocAttachList()","","","",""}
            };


        ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/BoardManage/BoardList", curPage, doTemp, request);
        ControllerHelp.getRootModel(mv).put("buttonModels", ItemHelp.getButtonItemArray(sButtons, curPage));
        return mv;
    }

    /**
     * Function: 公告信息页面
     */
    @RequestMapping("/BoardInfo.view")
    public ModelAndView boardInfo(HttpServletRequest request, ServletResponse resp) throws Exception {
        Page curPage = new Page(request);
        String boardNo = curPage.getParameter("BoardNo");
        // A missing BoardNo is normalised to an empty string, so the read-only check and the
        // boardNo model value never see null.
        if (boardNo == null) {
            boardNo = "";
        }

        ASObjectModel doTemp = new ASObjectModel("BoardInfo");
        // When a BoardNo is passed, the BoardNo field is made read-only. With none, as for a new
        // board, the field stays editable.
        if (!"".equals(boardNo) && !boardNo.isEmpty()) {
            doTemp.setReadOnly("BoardNo", true);
        }

        ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/BoardManage/BoardInfo", curPage, doTemp, request);
        String[][] sButtons = {
                {"true","All","Button","保存","保存修改","saveRecord()","","","",""}
                };
        ControllerHelp.getRootModel(mv).put("buttonModels", ItemHelp.getButtonItemArray(sButtons, curPage));
        // The view receives boardNo, which is empty when the request carried none.
        ControllerHelp.getRootModel(mv).put("boardNo", boardNo);
        return mv;
    }

    //附件管理
    @RequestMapping("/BoardAttachmentList.view")
    public ModelAndView boardAttachList(HttpServletRequest request, ServletResponse resp) throws Exception {
        Page curPage = new Page(request);
        ASObjectModel doTemp = new ASObjectModel("BoardAttachmentList");
        // Double-clicking any of the four listed attachment columns calls the page's viewFile
        // handler.
        doTemp.setHtmlEvent("AttachmentNo,FileName,ContentType,ContentLength", "ondblclick", "viewFile");
        String[][] sButtons = {
                {"true","","Button","批量下载附件","批量下载附件","multiDownload()","","","",""},
                {"true","","Button","批量删除附件","批量删除附件","multiDelete()","","","",""}
                };

        ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/BoardManage/BoardAttachmentList",curPage,doTemp,request);
        ControllerHelp.getRootModel(mv).put("buttonModels", ItemHelp.getButtonItemArray(sButtons, curPage));
        return mv;
    }
}
