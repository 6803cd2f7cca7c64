/*
 * Business object service for jbo.sys.EVALUATE_CATALOG, with a bulk delete by model number.
 */
package com.velvora.app.awe.evaluate.bos;

import com.velvora.are.jbo.BizObjectService;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.lang.DataElement;

public class EvaluateCatalogBos extends BizObjectService {
	
	//返回此模块所对应的JBO对象
	@Override
	public String getBizObjectClass(){
		return "jbo.sys.EVALUATE_CATALOG";		
	}
	
	/**
	 * Removes every catalog row whose ModelNo matches, binding the argument as a named parameter,
	 * inside the caller's transaction.
	 */
	public void deleteByModelNo(JBOTransaction tx,String ModelNo) throws JBOException{
		deleteObjects(tx,"DELETE FROM O WHERE ModelNo =:ModelNo",new DataElement[]{DataElement.valueOf("ModelNo",ModelNo)});
	}
}
