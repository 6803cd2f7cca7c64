/*
 * Serves the configuration pages for business object types, their relations and their attributes.
 * Each handler wraps the request in a Page, may build an ASObjectModel from a named template, and
 * passes both to ControllerHelp.createModelAndView with an /AppConfig/ObjectManage view path. List
 * pages add button definitions under "buttonModels". Info pages add an "owresult" Json that echoes
 * the record keys they received. Frame pages and relation and attribute lists add a "listParams"
 * Json holding the ObjectType, so the page can scope what it shows to that type.
 */
package com.velvora.app.awe.object.web.controller;

import com.velvora.are.lang.json.Json;
import com.velvora.awe.control.model.Page;
import com.velvora.awe.dw.ASObjectModel;
import com.velvora.awe.ui.model.ItemHelp;
import com.velvora.awe.web.controller.ControllerBase;
import com.velvora.awe.web.controller.ControllerHelp;

import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.ModelAndView;

/**
 * Every handler here is mapped under /ObjectManage, takes the servlet request and response, and
 * returns a ModelAndView built by ControllerHelp.
 */
@RestController
@RequestMapping("/ObjectManage")
public class ObjectManageController extends ControllerBase {
	
	/**
	 * Renders the configurator main page with only the Page model, with no ASObjectModel and no
	 * extra root-model entries.
	 */
	@RequestMapping("/ConfiguratorMain.view")
	public ModelAndView flowManageTree(HttpServletRequest request, ServletResponse response) throws Exception {
		Page curPage = new Page(request);
		return ControllerHelp.createModelAndView("/AppConfig/ObjectManage/ConfiguratorMain", curPage, request);
	}
	
	@RequestMapping("/ObjectTypeFrame.view")
	public ModelAndView objectTypeFrame(HttpServletRequest request, ServletResponse response) throws Exception{
		Page curPage = new Page(request);
		return ControllerHelp.createModelAndView("/AppConfig/ObjectManage/ObjectTypeFrame", curPage, request);
	}
	
	
	@RequestMapping("/ObjectTypeCatalogList.view")
	public ModelAndView objectTypeCatalogList(HttpServletRequest request, ServletResponse response) throws Exception{
		Page curPage = new Page(request);
		ASObjectModel doTemp = new ASObjectModel("AppBizObjectList");
		// Five button rows of ten columns each, handed to ItemHelp.getButtonItemArray together
		// with curPage; the labels are add, delete, configure object relations, object attribute
		// list and refresh object, and the sixth column is the client-side function each button
		// calls, for example newRecord() for add; only the refresh row has "false" in its first
		// column.
		String[][] sButtons ={{"true","All","Button","新增","新增一条记录","newRecord()","","","","btn_icon_add"},
			    {"true","All","Button","删除","删除所选中的记录","deleteRecord()","","","","btn_icon_delete"},
			    {"true","All","Button","配置对象关联","配置对象关联","configObjectRela()","","","",""},
			    {"true","All","Button","对象属性列表","查看/修改对象属性列表","viewAndEdit2()","","","",""},
			    {"false","All","Button","刷新对象","刷新对象","reloadCache('业务对象')","","","",""}};
		// This overload of createModelAndView also receives doTemp, so the list view is tied to
		// the AppBizObjectList template, unlike the frame pages, which pass only curPage.
		ModelAndView  mv = ControllerHelp.createModelAndView("/AppConfig/ObjectManage/ObjectTypeCatalogList", curPage, doTemp,request);
		// Buttons go into the root model map returned by getRootModel, under the key
		// "buttonModels", which the list views read.
		ControllerHelp.getRootModel(mv).put("buttonModels", ItemHelp.getButtonItemArray(sButtons,curPage));
		return mv;
	}
	
	@RequestMapping("/ObjectTypeCatalogInfo.view")
	public ModelAndView objectTypeCatalogInfo(HttpServletRequest request, ServletResponse response) throws Exception{
		Page curPage = new Page(request);
		String objectType=curPage.getParameter("ObjectType");
		ASObjectModel doTemp = new ASObjectModel("AppBizObjectInfo");
		// A missing ObjectType becomes "" here, so the length check below cannot throw and
		// owresult carries "" rather than null.
		objectType=objectType==null?"":objectType;
		// A non-empty ObjectType means an existing type is being edited, so its key field is
		// locked; with "" the field stays editable for entering a new type.
		if(objectType.length()!=0){
			doTemp.setReadOnly("ObjectType", true);
		}
		// Info pages get a single save button, and its second column is empty where the list
		// buttons use "All".
		String[][] sButtons ={{"true","","Button","保存","","saveRecord()","","","",""}};
		// owresult hands the received ObjectType back to the page alongside the form model.
		Json owresult=Json.createObject();
		owresult.putElement("ObjectType", objectType);
		ModelAndView  mv = ControllerHelp.createModelAndView("/AppConfig/ObjectManage/ObjectTypeCatalogInfo", curPage, doTemp, request);
		ControllerHelp.getRootModel(mv).put("buttonModels", ItemHelp.getButtonItemArray(sButtons,curPage));
		ControllerHelp.getRootModel(mv).put("owresult", owresult);
		return mv;
	}
	
	@RequestMapping("/ObjectTypeRelaFrame.view")
	public ModelAndView objectTypeRelaFrame(HttpServletRequest request, ServletResponse response) throws Exception{
		Page curPage = new Page(request);
		String objectType=curPage.getParameter("ObjectType");
		objectType=objectType==null?"":objectType;
		// The frame has no ASObjectModel of its own; listParams only forwards the ObjectType to
		// the page.
		Json listParams=Json.createObject();
		listParams.putElement("ObjectType", objectType);
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/ObjectManage/ObjectTypeRelaFrame", curPage, request);
		ControllerHelp.getRootModel(mv).put("listParams", listParams);
		return mv;
	}
	
	@RequestMapping("/ObjectTypeRelaList.view")
	public ModelAndView objectTypeRelaList(HttpServletRequest request, ServletResponse response) throws Exception{
		Page curPage = new Page(request);
		String objectType=curPage.getParameter("ObjectType");
		objectType=objectType==null?"":objectType;
		ASObjectModel doTemp = new ASObjectModel("AppBizObjectRelaList");
		String[][] sButtons ={{"true","All","Button","新增","新增一条记录","newRecord()","","","","btn_icon_add"},
			    {"true","All","Button","删除","删除所选中的记录","deleteRecord()","","","","btn_icon_delete"}};
		Json listParams=Json.createObject();
		listParams.putElement("ObjectType", objectType);
		// The relation list is built from the AppBizObjectRelaList template and is given the same
		// ObjectType through listParams.
		ModelAndView  mv = ControllerHelp.createModelAndView("/AppConfig/ObjectManage/ObjectTypeRelaList", curPage, doTemp, request);
		ControllerHelp.getRootModel(mv).put("buttonModels",ItemHelp.getButtonItemArray(sButtons,curPage));
		ControllerHelp.getRootModel(mv).put("listParams", listParams);
		return mv;
	}
	
	@RequestMapping("/ObjectTypeRelaInfo.view")
	public ModelAndView objectTypeRelaInfo(HttpServletRequest request, ServletResponse response) throws Exception{
		Page curPage = new Page(request);
		String objectType=curPage.getParameter("ObjectType");
		// RelationShip is put into owresult exactly as read, so an absent parameter appears there
		// as null, while ObjectType is normalised to "".
		String relationShip=curPage.getParameter("RelationShip");
		ASObjectModel doTemp = new ASObjectModel("AppBizObjectRelaInfo");
		objectType=objectType==null?"":objectType;
		// The same rule as the catalog info page: a known ObjectType locks that field, and the
		// relation is edited under the type it belongs to.
		if(objectType.length()!=0){
			doTemp.setReadOnly("ObjectType", true);
		}
		String[][] sButtons ={{"true","","Button","保存","","saveRecord()","","","",""}};
		Json owresult=Json.createObject();
		owresult.putElement("ObjectType", objectType);
		owresult.putElement("RelationShip", relationShip);
		ModelAndView  mv = ControllerHelp.createModelAndView("/AppConfig/ObjectManage/ObjectTypeRelaInfo", curPage, doTemp, request);
		ControllerHelp.getRootModel(mv).put("buttonModels", ItemHelp.getButtonItemArray(sButtons,curPage));
		ControllerHelp.getRootModel(mv).put("owresult", owresult);
		return mv;
	}
	
	@RequestMapping("/ObjectTypeAttrFrame.view")
	public ModelAndView objectTypeAttrFrame(HttpServletRequest request, ServletResponse response) throws Exception{
		Page curPage = new Page(request);
		String objectType=curPage.getParameter("ObjectType");
		objectType=objectType==null?"":objectType;
		Json listParams=Json.createObject();
		listParams.putElement("ObjectType", objectType);
		ModelAndView mv = ControllerHelp.createModelAndView("/AppConfig/ObjectManage/ObjectTypeAttrFrame", curPage, request);
		ControllerHelp.getRootModel(mv).put("listParams", listParams);
		return mv;
	}
	
	@RequestMapping("/ObjectTypeAttrList.view")
	public ModelAndView objectTypeAttrList(HttpServletRequest request, ServletResponse response) throws Exception{
		Page curPage = new Page(request);
		String objectType=curPage.getParameter("ObjectType");
		objectType=objectType==null?"":objectType;
		// Attributes use the ObjTypeAttributeList template, with the same add and delete buttons
		// as the relation list.
		ASObjectModel doTemp = new ASObjectModel("ObjTypeAttributeList");
		String[][] sButtons ={{"true","All","Button","新增","新增一条记录","newRecord()","","","","btn_icon_add"},
							  {"true","All","Button","删除","删除所选中的记录","deleteRecord()","","","","btn_icon_delete"}
			     			 };
		Json listParams=Json.createObject();
		listParams.putElement("ObjectType", objectType);
		ModelAndView  mv = ControllerHelp.createModelAndView("/AppConfig/ObjectManage/ObjectTypeArrtList", curPage, doTemp, request);
		ControllerHelp.getRootModel(mv).put("buttonModels", ItemHelp.getButtonItemArray(sButtons,curPage));
		ControllerHelp.getRootModel(mv).put("listParams", listParams);
		return mv;
	}
	
	@RequestMapping("/ObjectTypeAttrInfo.view")
	public ModelAndView objectTypeAttrInfo(HttpServletRequest request, ServletResponse response) throws Exception{
		Page curPage = new Page(request);
		String objectType=curPage.getParameter("ObjectType");
		// AttributeID, like RelationShip, is passed into owresult without null normalisation.
		String attributeId=curPage.getParameter("AttributeID");
		ASObjectModel doTemp = new ASObjectModel("ObjTypeAttributeInfo");
		objectType=objectType==null?"":objectType;
		// A known ObjectType locks that field, so an attribute is opened under its owning type and
		// cannot be moved to another.
		if(objectType.length()!=0){
			doTemp.setReadOnly("ObjectType", true);
		}
		String[][] sButtons ={{"true","","Button","保存","","saveRecord()","","","",""}};
		Json owresult=Json.createObject();
		owresult.putElement("ObjectType", objectType);
		owresult.putElement("AttributeID", attributeId);
		ModelAndView  mv = ControllerHelp.createModelAndView("/AppConfig/ObjectManage/ObjectTypeAttrInfo", curPage, doTemp, request);
		ControllerHelp.getRootModel(mv).put("buttonModels", ItemHelp.getButtonItemArray(sButtons,curPage));
		ControllerHelp.getRootModel(mv).put("owresult", owresult);
		return mv;
	}
	
}
