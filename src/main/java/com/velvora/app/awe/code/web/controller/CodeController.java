/*
 * Exposes JSON endpoints under /system/code. Each handler reads its parameters from the message
 * body, calls a code component or CodeManager, and returns an OK ServiceMessage with any result
 * placed in its body. The delete endpoint reads the key "CodeNo", while the lookup endpoints read
 * lower-case "codeNo" and "itemNo".
 */
package com.velvora.app.awe.code.web.controller;

import com.velvora.app.awe.code.comp.CodeCatalogComp;
import com.velvora.app.awe.code.comp.CodeLibraryComp;
import com.velvora.are.bm.ServiceMessage;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.lang.json.Json;
import com.velvora.awe.annotation.MappingInterface;
import com.velvora.awe.web.controller.ControllerBase;
import com.velvora.dict.als.manage.CodeManager;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 代码目录配置
 */
@RestController
@RequestMapping("/system/code")
public class CodeController extends ControllerBase {
	
	/**
	 * 根据代码编号删除代码
	 */
	@RequestMapping(value="/catalog/delete.serv",method=RequestMethod.POST)
	@ResponseBody
	public ServiceMessage<?> deleteCode(HttpServletRequest request,@RequestBody ServiceMessage<?> sm) throws Exception{
		Json body = messageBody(sm);
		String codeNo = body.getString("CodeNo");
		JBOTransaction tx = transaction(request);
		CodeCatalogComp codeCatalogComp = new CodeCatalogComp();
		// Removes only the catalog entry; CodeManageService.catalogdelete also deletes the code's
		// library items.
		codeCatalogComp.deleteByCodeNo(tx,codeNo);
		return ServiceMessage.getOKMessage();
	}

	/**
	 * 获取代码的数据模型
	 */
	@RequestMapping("/findAll.serv")
	@MappingInterface("获取代码的数据模型")
	public ServiceMessage<?> getCodeModel(HttpServletRequest request,@RequestBody ServiceMessage<?> sm) throws Exception{
		Json body = messageBody(sm);
		String codeNo = body.getString("codeNo");
		ServiceMessage<?> smOut = ServiceMessage.getOKMessage();
		// Reads items straight from CodeManager, so this endpoint opens no transaction.
		smOut.getBody().putElement("CodeModel",CodeManager.getItems(codeNo));
		return smOut;
	}
	
	/**
	 * 获取代码所对应项目名称
	 */
	@RequestMapping("/getItemName.serv")
	@MappingInterface("获取代码项名称")
	public ServiceMessage<?> getCodeItemName(HttpServletRequest request,@RequestBody ServiceMessage<?> sm) throws Exception{
		Json body = messageBody(sm);
		String codeNo = body.getString("codeNo");
		String itemNo = body.getString("itemNo");
		JBOTransaction tx = transaction(request);
		ServiceMessage<?> smOut = ServiceMessage.getOKMessage();
		// itemName is null when no matching item exists, as getCodeItemName returns null in that
		// case.
		smOut.getBody().putElement("itemName",new CodeLibraryComp().getCodeItemName(tx,codeNo,itemNo));
		return smOut;
	}
	
	/**
	 * 根据代码编号，获取当前代码编号所对应的代码从表列表
	 */
	@RequestMapping("/getItemList.serv")
	@MappingInterface("获取代码项列表")
	public ServiceMessage<?> getCodeItemList(HttpServletRequest request,@RequestBody ServiceMessage<?> sm) throws Exception{
		Json body = messageBody(sm);
		String codeNo = body.getString("codeNo");
		JBOTransaction tx = transaction(request);
		ServiceMessage<?> smOut = ServiceMessage.getOKMessage();
		// Each row in codeItemList carries the extra extItemName attribute added by
		// getCodeItemList.
		smOut.getBody().putElement("codeItemList",new CodeLibraryComp().getCodeItemList(tx,codeNo));
		return smOut;
	}

}
