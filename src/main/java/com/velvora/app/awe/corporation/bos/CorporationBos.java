/*
 * Data access for the jbo.awe.CORPORATION_INFO business object class: it fetches or deletes one
 * corporation record by its key.
 */
package com.velvora.app.awe.corporation.bos;

import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectService;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;

public class CorporationBos extends BizObjectService {

	public String getBizObjectClass() {
		return "jbo.awe.CORPORATION_INFO";
	}
	
	/**
	 * corporgId is passed as the single key value to the inherited getObject.
	 */
	public BizObject getCorp(JBOTransaction tx,String corporgId)throws JBOException{
		return getObject(tx,corporgId);
	}

	public void deleteById(JBOTransaction tx,String corporgId)throws JBOException{
		deleteObject(tx,corporgId);
	}
}
