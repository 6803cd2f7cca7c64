package com.velvora.app.awe.formatdoc.service;

import com.velvora.app.awe.formatdoc.comp.FormatDocComp;
import com.velvora.are.A3Exception;
import com.velvora.are.jbo.JBOFactory;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.awe.ui.widget.OHTMLTreeView;
import com.velvora.awe.util.FileHelp;
import com.velvora.osf.ExecuteResult;
import com.velvora.osf.message.ServiceMessage2;

/**
 * Each handler reads its keys from the request body, hands them to FormatDocComp on the caller's
 * transaction and reports the outcome. Key names are case-sensitive and differ between handlers,
 * e.g. "TypeNo", "DocID", "docId", "serialNo".
 */
public class FormatDocService {
	/**
	 * 获取树型菜单
	 * 
	 * @param tx
	 * @param request
	 * @param response
	 * @return
	 * @throws A3Exception 
	 */
	public ExecuteResult getFormatDocTreeModel(JBOTransaction tx, ServiceMessage2 request, ServiceMessage2 response) throws A3Exception {
		OHTMLTreeView tviTemp = new OHTMLTreeView("格式化报告管理");
		// Only FORMATDOC_TYPE rows whose attribute1 is '1' enter the tree. The resulting model
		// goes back under "formatDocTreeModel".
		tviTemp.init(JBOFactory.getBizObjectManager("jbo.app.FORMATDOC_TYPE"), "TypeNo", "TypeTitle", "SortNo", 
				"", " FROM O WHERE attribute1='1' ");
		response.getBody().putElement("formatDocTreeModel", tviTemp.getTreeModel());
		return ExecuteResult.createOkResult();
	}

	/**
	 * 删除格式大类
	 * @param tx
	 * @param request
	 * @param response
	 * @return
	 * @throws A3Exception 
	 */
	public ExecuteResult deleteFormatDocType(JBOTransaction tx, ServiceMessage2 request, ServiceMessage2 response) throws A3Exception {
		String typeNo = request.getBody().getString("TypeNo");
		FormatDocComp comp = new FormatDocComp();
		comp.deleteFormatDocType(tx, typeNo);
		return ExecuteResult.createOkResult();
	}
	
	/**
	 * 删除格式分类
	 * @param tx
	 * @param request
	 * @param response
	 * @return
	 * @throws A3Exception 
	 */
	public ExecuteResult delFormatDocSubType(JBOTransaction tx, ServiceMessage2 request, ServiceMessage2 response) throws A3Exception {
		String typeNo = request.getBody().getString("TypeNo");
		FormatDocComp comp = new FormatDocComp();
		comp.delFormatDocSubType(tx, typeNo);
		return ExecuteResult.createOkResult();
	}
	
	/**
	 * 复制别的模版到该模版中.
	 * @param tx
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ExecuteResult copyDocCatalog(JBOTransaction tx, ServiceMessage2 request, ServiceMessage2 response) throws Exception {
		String docId = request.getBody().getString("DocID");
		FormatDocComp comp = new FormatDocComp();
		String responseMessage = comp.copyDocCatalog(tx, docId);
		// Only the exact text "执行成功" gives code "0". Any other message, including null, gives code
		// "1" and is passed back as the result text.
		if("执行成功".equals(responseMessage)){
			return ExecuteResult.createResult("0",responseMessage);
		}else{
			return ExecuteResult.createResult("1",responseMessage);
		}
	}
	
	/**
	 * 删除模版
	 * @param tx
	 * @param request
	 * @param response
	 * @return
	 * @throws A3Exception 
	 */
	public ExecuteResult delDocCatalog(JBOTransaction tx, ServiceMessage2 request, ServiceMessage2 response) throws A3Exception {
		String docId = request.getBody().getString("DocID");
		FormatDocComp comp = new FormatDocComp();
		comp.delDocCatalog(tx, docId);
		return ExecuteResult.createOkResult();
	}
	
	/**
	 * 删除参数
	 * @param tx
	 * @param request
	 * @param response
	 * @return
	 * @throws A3Exception 
	 */
	public ExecuteResult delFormatDocPara(JBOTransaction tx, ServiceMessage2 request, ServiceMessage2 response) throws A3Exception {
		String orgId = request.getBody().getString("orgId");
		String docId = request.getBody().getString("docId");
		FormatDocComp comp = new FormatDocComp();
		// The component takes docId before orgId, the reverse of the order they are read here.
		comp.delFormatDocPara(tx, docId, orgId);
		return ExecuteResult.createOkResult();
	}
	
	/**
	 * 删除模版文件
	 * @param tx
	 * @param request
	 * @param response
	 * @return
	 * @throws A3Exception 
	 */
	public ExecuteResult delFormatDocDef(JBOTransaction tx, ServiceMessage2 request, ServiceMessage2 response) throws A3Exception {
		String dirId = request.getBody().getString("dirId");
		String docId = request.getBody().getString("docId");
		FormatDocComp comp = new FormatDocComp();
		// Here too docId is passed before dirId.
		comp.delFormatDocDef(tx, docId, dirId);
		return ExecuteResult.createOkResult();
	}
	
	/**
	 * 删除验证规则
	 * @param tx
	 * @param request
	 * @param response
	 * @return
	 * @throws A3Exception 
	 */
	public ExecuteResult delValidate(JBOTransaction tx, ServiceMessage2 request, ServiceMessage2 response) throws A3Exception {
		String serialNo = request.getBody().getString("serialNo");
		FormatDocComp comp = new FormatDocComp();
		comp.delValidate(tx, serialNo);
		return ExecuteResult.createOkResult();
	}
	
	/**
	 * 删除字段
	 * @param tx
	 * @param request
	 * @param response
	 * @return
	 * @throws A3Exception 
	 */
	public ExecuteResult delDocNameMap(JBOTransaction tx, ServiceMessage2 request, ServiceMessage2 response) throws A3Exception {
		String serialNo = request.getBody().getString("serialNo");
		FormatDocComp comp = new FormatDocComp();
		comp.delDocNameMap(tx, serialNo);
		return ExecuteResult.createOkResult();
	}
	
	/**
	 * 获取模版HTML文件内容
	 * @param tx
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception 
	 */
	public ExecuteResult getHtmlFileContent(JBOTransaction tx, ServiceMessage2 request, ServiceMessage2 response) throws Exception {
		String docId = request.getBody().getString("docId");
		String dirId = request.getBody().getString("dirId");
		FormatDocComp comp = new FormatDocComp();
		String responseMessage = comp.getHtmlFileName(tx, docId, dirId);
		String htmlFileContent = "";
		// A null file name means no matching record. The notice text is then sent as the file
		// content and the result is still OK, so callers must check the content, not the status,
		// to detect the miss.
		if(responseMessage == null){
			htmlFileContent = "没有找到合适记录!";
		}else{
			htmlFileContent = FileHelp.getContentString(responseMessage);
		}
		response.getBody().putElement("htmlFileContent", htmlFileContent);
		return ExecuteResult.createOkResult();
	}
}
