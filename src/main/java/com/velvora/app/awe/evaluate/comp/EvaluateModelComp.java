/*
 * Component wrapper around EvaluateModelBos that exposes its item delete.
 */
package com.velvora.app.awe.evaluate.comp;

import com.velvora.app.awe.evaluate.bos.EvaluateModelBos;
import com.velvora.are.bm.BizObjectComp;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;

public class EvaluateModelComp extends BizObjectComp<EvaluateModelBos>{

	/**
	 * Hands a new EvaluateModelBos to the base class; deleteEvaluateModelItem reaches it through
	 * bos().
	 */
	public EvaluateModelComp(){
		super(new EvaluateModelBos());
	}
	public void deleteEvaluateModelItem(JBOTransaction tx,String modelNo,String itemNo) throws JBOException{
		bos().deleteEvaluateModelItem(tx,modelNo,itemNo);
	}
	

}
