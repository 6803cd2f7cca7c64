/*
 * Business object service for jbo.sys.EVALUATE_MODEL, with two deletes that run inside the
 * caller's transaction.
 */
package com.velvora.app.awe.evaluate.bos;

import com.velvora.are.jbo.BizObjectService;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.lang.DataElement;

public class EvaluateModelBos extends BizObjectService {
	
	//返回此模块所对应的JBO对象
	@Override
	public String getBizObjectClass(){
		return "jbo.sys.EVALUATE_MODEL";		
	}
	
	/**
	 * Removes all model item rows of one model number.
	 */
	public void deleteByModelNo(JBOTransaction tx,String ModelNo) throws JBOException{
		deleteObjects(tx,"DELETE FROM O WHERE ModelNo =:ModelNo",new DataElement[]{DataElement.valueOf("ModelNo",ModelNo)});
	}
	
	/**
	 * Removes only the rows that match both the model number and the item number, so the model's
	 * other items stay.
	 */
	public void deleteEvaluateModelItem(JBOTransaction tx,String modelNo,String itemNo) throws JBOException{
		deleteObjects(tx,"DELETE FROM O WHERE ModelNo =:ModelNo and ItemNo =:ItemNo",new DataElement[]{DataElement.valueOf("ModelNo",modelNo),DataElement.valueOf("ItemNo",itemNo)});
	}

}
