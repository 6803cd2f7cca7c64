package com.velvora.app.awe.formatdoc.comp;

import com.velvora.app.awe.formatdoc.bos.DataObjectColValidateBos;
import com.velvora.app.awe.formatdoc.bos.FormatDocCatalogBos;
import com.velvora.app.awe.formatdoc.bos.FormatDocDefBos;
import com.velvora.app.awe.formatdoc.bos.FormatDocNameMapBos;
import com.velvora.app.awe.formatdoc.bos.FormatDocParaBos;
import com.velvora.app.awe.formatdoc.bos.FormatDocTypeBos;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.lang.DataElement;

import java.util.List;

/**
 * 电子报告业务
 *
 */
public class FormatDocComp {
	
	/**
	 * 删除电子报告分类 
	 * @param tx
	 * @param serialNo
	 * @throws JBOException
	 */
	public void deleteFormatDocType(JBOTransaction tx,String serialNo) throws JBOException{
		// Deletes one type row by its key; delFormatDocSubType does the same on the same table.
		new FormatDocTypeBos().deleteObject(tx, serialNo);
	}
	
	/**
	 * 删除电子报告 分类
	 * @param tx
	 * @param typeNo
	 * @throws JBOException
	 */
	public void delFormatDocSubType(JBOTransaction tx,String typeNo) throws JBOException{
		new FormatDocTypeBos().deleteObject(tx, typeNo);
	}
	
	
	/**
	 * 复制报告信息
	 * @param tx
	 * @param serialNo 电子报告ID
	 * @return
	 * @throws Exception 
	 */
	@SuppressWarnings("unchecked")
	public String copyDocCatalog(JBOTransaction tx,String serialNo) throws Exception{
		// A null id, or one already ending in _copy, is refused, so a copy is never copied again
		// into a _copy_copy id.
		if(serialNo == null || serialNo.endsWith("_copy")){
			return "请先处理信息["+serialNo+"]";
		}
		FormatDocCatalogBos bo = new FormatDocCatalogBos();
		// Only one copy per report may exist; later calls return this message until the existing
		// copy is removed.
		BizObject bizx = bo.getObject(tx, serialNo+"_copy");
		if(bizx != null){
			return "该信息已复制过，请先处理复制信息["+serialNo+"_copy]";
		}
		BizObject biz = bo.getObject(tx, serialNo);
		BizObject newBiz = bo.newObject();
		newBiz.setAttributesValue(biz);
		// The copy keeps every field but adds the _copy suffix to id and name, e.g. RPT01 becomes
		// RPT01_copy.
		newBiz.setAttributeValue("docid", biz.getAttribute("DocId").getString()+"_copy");
		newBiz.setAttributeValue("docname", biz.getAttribute("docname").getString()+"_copy");
		bo.saveObject(tx, newBiz);
		//处理复制后的电子报告节点表
		FormatDocDefBos defBo = new FormatDocDefBos();
		// Node and parameter rows are read by the source id and re-pointed at the new id, so each
		// report owns separate rows.
		List<BizObject> defObjectList = defBo.findObjectsById(tx, serialNo);
		for (BizObject defObject : defObjectList) {
			BizObject newDefObject = defBo.newObject();
			newDefObject.setAttributesValue(defObject);
			newDefObject.setAttributeValue("docId", newBiz.getAttribute("docID"));
			defBo.saveObject(tx, newDefObject);
		}
		//处理复制后的电子报告参数表
		FormatDocParaBos paraBo = new FormatDocParaBos();
		List<BizObject> paraObjectList = paraBo.findObjectsById(tx, serialNo);
		for (BizObject paraObject : paraObjectList) {
			BizObject newParaObject = paraBo.newObject();
			newParaObject.setAttributesValue(paraObject);
			newParaObject.setAttributeValue("docId", newBiz.getAttribute("docID"));
			paraBo.saveObject(tx, newParaObject);
		}
		return "执行成功";
	}
	
	/**
	 * 删除电子报告信息
	 * @param tx
	 * @param DocId
	 * @throws JBOException
	 */
	public void delDocCatalog(JBOTransaction tx,String DocId) throws JBOException{
		//删除电子报告表
		new FormatDocCatalogBos().deleteObject(tx, DocId);
		//删除电子报告节点信息
		new FormatDocDefBos().deleteObjects(tx, "delete from O where DocID=:DOCID", new DataElement[]{
				DataElement.valueOf("DOCID", DocId)});
		//删除电子报告参数信息
		new FormatDocParaBos().deleteObjects(tx, "delete from O where DocID=:DOCID", new DataElement[]{
			DataElement.valueOf("DOCID", DocId)});
	}
	
	/**
	 * 删除电子报告 参数
	 * @param tx
	 * @param docId
	 * @param orgId
	 * @throws JBOException
	 */
	public void delFormatDocPara(JBOTransaction tx,String docId,String orgId) throws JBOException{
		DataElement[] args = {  DataElement.valueOf("DOCID", docId),
			    				DataElement.valueOf("ORGID", orgId) 
		};
		// Parameter rows are keyed by report and organisation, so both values are needed to pick
		// one row.
		new FormatDocParaBos().deleteObject(tx, args);
	}
	
	
	

	/**
	 * 删除 电子报告 节点
	 * @param tx
	 * @param docId 电子报告ID
	 * @param dirID 电子报告节点
	 * @throws JBOException
	 */
	public void delFormatDocDef(JBOTransaction tx,String docId,String dirID) throws JBOException{
		DataElement[] args = {  DataElement.valueOf("DOCID", docId),
			    				DataElement.valueOf("DIRID", dirID) 
		};
		// Node rows are keyed by report id and node id together.
		new FormatDocDefBos().deleteObject(tx, args);
	}
	
	/**
	 * 删除校验类型
	 * @param tx
	 * @param serialNo 序列号
	 * @throws JBOException
	 */
	public void delValidate(JBOTransaction tx,String serialNo) throws JBOException{
		new DataObjectColValidateBos().deleteObject(tx, serialNo);
	}
	
	/**
	 * 删除替换信息
	 * @param tx
	 * @param serialNo 序列号
	 * @throws JBOException
	 */
	public void delDocNameMap(JBOTransaction tx,String serialNo) throws JBOException{
		new FormatDocNameMapBos().deleteObject(tx, serialNo);
	}
	
	/**
	 * 取 html文件名
	 * @param tx
	 * @param docId 文档ID
	 * @param dirId 电子报告节点
	 * @return
	 * @throws JBOException
	 */
	public String getHtmlFileName(JBOTransaction tx,String docId,String dirId) throws JBOException{
		DataElement[] args = {  DataElement.valueOf("DOCID", docId),
	    					    DataElement.valueOf("DIRID", dirId) 
	    };
		// Looks up the one node row that matches both keys.
		BizObject defbo = new FormatDocDefBos().getObject(tx, args);
		return defbo.getString("HtmlFileName");
	}
}
