/*
 * Exposes POST endpoints under /GroupPage that save, copy and delete group catalogs and their
 * items for the configuration screens. Each handler unwraps the ServiceMessage body into Json,
 * reads the keys it needs, creates a fresh AWEGroupModelComp and delegates the work to it, then
 * answers with an OK or failed ServiceMessage. Catalog saves, catalog copy and model delete pass
 * the component the transaction taken from the request through the base class, while the three
 * item handlers pass null in that argument. The first four handlers catch JBOException, log its
 * message and return a failed message; the last three declare throws Exception and let any failure
 * leave the method.
 */
package com.velvora.app.awe.grouppage.web.controller;

import com.velvora.app.awe.grouppage.comp.AWEGroupModelComp;
import com.velvora.are.ARE;
import com.velvora.are.bm.ServiceMessage;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.lang.json.Json;
import com.velvora.awe.web.controller.ControllerBase;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/GroupPage")
public class GroupPageController extends ControllerBase{

	//批量保存分组列表
	@RequestMapping(value="/catalog/savelist.serv",method=RequestMethod.POST)
	public ServiceMessage<?> saveCatalogList(HttpServletRequest request,@RequestBody ServiceMessage<?> sm)	{
		try {			
			// messageBody extracts the payload as Json; the whole object goes to the component
			// untouched, so the shape it must have is set by saveCatalogList, not here.
			Json data = messageBody(sm);
			JBOTransaction tx = transaction(request);
			// A new component is created per request, so no state carries over between calls.
			new AWEGroupModelComp().saveCatalogList(tx, data);
			return ServiceMessage.getOKMessage("保存成功");
		} catch (JBOException e) {
			// Only the exception message is logged; the client receives a generic failure with no
			// detail.
			ARE.getLog(getClass()).error("save catalog error!"+e.getMessage());
			return ServiceMessage.getFailedMessage();			
		}
	}
	
	//保存分组基本信息
	@RequestMapping(value="/catalog/save.serv",method=RequestMethod.POST)
	public ServiceMessage<?> saveCatalogInfo(HttpServletRequest request,@RequestBody ServiceMessage<?> sm)	{
		try {			
			Json data = messageBody(sm);
			JBOTransaction tx = transaction(request);
			// Unlike the list save, the OK reply here carries no message text.
			new AWEGroupModelComp().saveCatalogInfo(tx, data);
			return ServiceMessage.getOKMessage();
		} catch (JBOException e) {
			ARE.getLog(getClass()).error("save catalog error!"+e.getMessage());
			return ServiceMessage.getFailedMessage();			
		}
	}
	
	//模型快速复制
	@RequestMapping(value="/catalog/quickCopy.serv",method=RequestMethod.POST)
	public ServiceMessage<?> quickCopyCatalog(HttpServletRequest request,@RequestBody ServiceMessage<?> sm)	{
		try {			
			Json data = messageBody(sm);
			// GroupID is the only field of the body used; it selects the catalog to duplicate.
			String groupID=data.getString("GroupID");
			JBOTransaction tx = transaction(request);
			new AWEGroupModelComp().quickCopyCatalog(tx, groupID);
			return ServiceMessage.getOKMessage();
		} catch (JBOException e) {
			ARE.getLog(getClass()).error("quickCopy catalog error!"+e.getMessage());
			return ServiceMessage.getFailedMessage("快速复制失败！");			
		}
	}
	
	//模型项复制
		@RequestMapping(value="/items/quickcopy.serv",method=RequestMethod.POST)
		public ServiceMessage<?> quickCopyItems(HttpServletRequest request,@RequestBody ServiceMessage<?> sm)	{
			try {			
				Json data = messageBody(sm);
				String groupID=data.getString("GroupID");
				// GroupID and ItemNo together name the item to copy; the same pair is read by the
				// set-default and delete handlers below.
				String itemNo=data.getString("ItemNo");
				new AWEGroupModelComp().quickCopyItem(null, groupID,itemNo);
				return ServiceMessage.getOKMessage();
			} catch (JBOException e) {
				ARE.getLog(getClass()).error("quickCopy item error!"+e.getMessage());
				return ServiceMessage.getFailedMessage("快速复制失败！");			
			}
		}
	
		//设为默认项
		@RequestMapping(value="/items/setdefault.serv",method=RequestMethod.POST)
		public ServiceMessage<?> setDefault(HttpServletRequest request,@RequestBody ServiceMessage<?> sm) throws Exception {
			// There is no try block, so a JBOException or any other failure propagates out of the
			// handler instead of becoming a failed ServiceMessage.
			Json data = messageBody(sm);
			String groupID=data.getString("GroupID");
			String itemNo=data.getString("ItemNo");
			new AWEGroupModelComp().setDefaultItem(null, groupID,itemNo);
			return ServiceMessage.getOKMessage();
		}
		
		//删除模型项
		@RequestMapping(value="/items/delete.serv",method=RequestMethod.POST)
		public ServiceMessage<?> deleteGroupItem(HttpServletRequest request,@RequestBody ServiceMessage<?> sm) throws Exception {
			Json data = messageBody(sm);
			String groupID=data.getString("GroupID");
			String itemNo=data.getString("ItemNo");
			new AWEGroupModelComp().deleteGroupItem(null, groupID,itemNo);
			return ServiceMessage.getOKMessage();
		}
		
		//删除模型分组
		@RequestMapping(value="/model/delete.serv",method=RequestMethod.POST)
		public ServiceMessage<?> deleteGroupModel(HttpServletRequest request,@RequestBody ServiceMessage<?> sm) throws Exception {
			Json data = messageBody(sm);
			String groupID=data.getString("GroupID");
			// Deleting a whole model runs in the request transaction, unlike deleting a single
			// item above.
			JBOTransaction tx= transaction(request);
			new AWEGroupModelComp().deleteGroupModel(tx, groupID);
			return ServiceMessage.getOKMessage();
		}
}
