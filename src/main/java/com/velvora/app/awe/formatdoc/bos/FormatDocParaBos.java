/*
 * Service for jbo.app.FORMATDOC_PARA parameter rows. It adds a locked lookup of every parameter
 * row that belongs to one document.
 */
package com.velvora.app.awe.formatdoc.bos;

import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectService;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.jbo.QueryResult;
import com.velvora.are.lang.DataElement;

import java.util.List;

//电子报告参数
@SuppressWarnings("unused")
public class FormatDocParaBos extends BizObjectService {

	@Override
	public String getBizObjectClass() {
		return "jbo.app.FORMATDOC_PARA";
	}
	
	/**
	 * The lookup selects the rows whose docID matches the bound docId, capped by
	 * QueryResult.limit(), and locks them under tx. copyDocCatalog copies each returned row to the
	 * new document.
	 */
	public List<BizObject> findObjectsById(JBOTransaction tx,String docId) throws JBOException{
		return findObjectsForUpdate(
				tx, QueryResult.limit(),
				"select ORGID,DOCID,DEFAULTVALUE,DOCNAME,DOCNAME,ATTRIBUTE2,INPUTUSER,INPUTTIME," +
			    "UPDATEUSER,UPDATEDATE,REMARK from O where docID =:docId",
				new DataElement[]{DataElement.valueOf("docId", docId)});
	}

}
