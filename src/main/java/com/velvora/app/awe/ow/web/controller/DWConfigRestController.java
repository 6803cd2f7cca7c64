/*
 * REST endpoints under /DWConfig that read DONO, and where needed ColIndex, from the message body
 * and hand them to the library and model components. The OW copy, OW delete and cleanup endpoints
 * use the transaction taken from the request, while the DW copy passes null as its transaction.
 * The two copy endpoints and the delete endpoint let a JBOException reach the caller. The cleanup
 * and cache import endpoints instead catch failures, log them and answer with a failed message.
 */
package com.velvora.app.awe.ow.web.controller;

import com.velvora.app.awe.ow.comp.DWDoLibraryComp;
import com.velvora.app.awe.ow.comp.OWDoLibraryComp;
import com.velvora.app.awe.ow.comp.OWModelComp;
import com.velvora.are.ARE;
import com.velvora.are.bm.ServiceMessage;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.lang.json.Json;
import com.velvora.awe.annotation.MappingInterface;
import com.velvora.awe.dw.datamodel.CatalogModel;
import com.velvora.awe.ow.cache.ObjectWindowCache;
import com.velvora.awe.ow.cache.fileloader.AWEImportJSON;
import com.velvora.awe.web.controller.ControllerBase;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/DWConfig")
public class DWConfigRestController extends ControllerBase{

	@RequestMapping(value = "/dw/lib/quickcopy.serv", method = RequestMethod.POST)
	@MappingInterface("DW模板库列表快速复制")
	public ServiceMessage<?> quickCopyDWLib(HttpServletRequest request,@RequestBody ServiceMessage<?> sm) throws JBOException {
		Json body = messageBody(sm);
		String DONO = body.getString("DONO");
		// ColIndex names the single source row; the component chooses the key of the copy.
		String colIndex = body.getString("ColIndex");
		DWDoLibraryComp dw = new DWDoLibraryComp();
		dw.quickCopyLib(null, DONO, colIndex);
		return ServiceMessage.getOKMessage();
	}

	@RequestMapping(value = "/ow/lib/quickcopy.serv", method = RequestMethod.POST)
	@MappingInterface("OW模板库列表快速复制")
	public ServiceMessage<?> quickCopyOWLib(HttpServletRequest request,@RequestBody ServiceMessage<?> sm) throws JBOException {
		Json body = messageBody(sm);
		String DONO = body.getString("DONO");
		String colIndex = body.getString("ColIndex");
		JBOTransaction tx = transaction(request);
		OWDoLibraryComp ow = new OWDoLibraryComp();
		ow.quickCopyLib(tx, DONO, colIndex);
		return ServiceMessage.getOKMessage();
	}
	
	@RequestMapping(value = "/ow/lib/quickdelete.serv", method = RequestMethod.POST)
	@MappingInterface("OW模板库列表快速删除")
	public ServiceMessage<?> quickDeleteOWLib(HttpServletRequest request,@RequestBody ServiceMessage<?> sm) throws JBOException {
		Json body = messageBody(sm);
		String DONO = body.getString("DONO");
		// ColIndex may hold several comma-separated indexes, such as C1,C2, which the component
		// turns into one IN list; an empty value deletes nothing.
		String colIndex = body.getString("ColIndex");
		JBOTransaction tx = transaction(request);
		OWDoLibraryComp ow = new OWDoLibraryComp();
		ow.quickDeleteLib(tx, DONO, colIndex);
		return ServiceMessage.getOKMessage();
	}
	
	@RequestMapping(value = "/ow/deleteConfig.serv", method = RequestMethod.POST)
	@MappingInterface("清理数据库OW模板配置")
	public ServiceMessage<?> deleteConfig(HttpServletRequest request,@RequestBody ServiceMessage<?> sm) {
		try {
			Json body = messageBody(sm);
			String DONO = body.getString("DONO");
			JBOTransaction tx = transaction(request);
			OWModelComp ow = new OWModelComp();
			// One call deletes the catalog's rows from all six configuration tables on this
			// request's transaction.
			ow.removeCatalog(tx, DONO);
			return ServiceMessage.getOKMessage("清理成功");
		}catch(JBOException e) {
			ARE.getLog(this.getClass()).error("清理数据库OW模板失败："+e.toString(), e);
			return ServiceMessage.getFailedMessage("清理数据库OW模板失败");
		}
	}
	
	@RequestMapping(value = "/ow/cache2DB.serv", method = RequestMethod.POST)
	@MappingInterface("读取OW模板缓存,保存到数据库")
	public ServiceMessage<?> cache2DB(HttpServletRequest request,@RequestBody ServiceMessage<?> sm) {
		Json body = messageBody(sm);
		String DONO = body.getString("DONO");
		try {
			CatalogModel catalog = ObjectWindowCache.getCatalogModel(DONO);
			// When the cache holds no model for this DONO, the endpoint answers with a failed
			// message naming it before any import is attempted.
			if(catalog==null) {
				return ServiceMessage.getFailedMessage("无法读取显示模板["+DONO+"]的缓存信息！");
			}
			AWEImportJSON runner = new AWEImportJSON(DONO);
			// The cached model is serialized to JSON and handed to an importer created for the
			// same DONO; any exception from the lookup or the import ends in the catch below.
			runner.save2DB(catalog.toJson());
			return ServiceMessage.getOKMessage("导入成功");
		} catch (Exception e) {
			ARE.getLog(this.getClass()).error("解析入库失败："+e.toString(), e);
			return ServiceMessage.getFailedMessage("解析入库失败");
		}
	}

}
