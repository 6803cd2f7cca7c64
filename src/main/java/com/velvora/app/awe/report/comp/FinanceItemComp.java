/*
 * Component wrapping a FinanceItemBos built in its constructor; it forwards the item-number delete
 * unchanged, with the caller's transaction.
 */
package com.velvora.app.awe.report.comp;

import com.velvora.app.awe.report.bos.FinanceItemBos;
import com.velvora.are.bm.BizObjectComp;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;

public class FinanceItemComp extends BizObjectComp<FinanceItemBos>{
	public FinanceItemComp(){
		super(new FinanceItemBos());
	}
	
	public void deleteByItemNo(JBOTransaction tx,String ItemNo) throws JBOException{
		bos().deleteByItemNO(tx, ItemNo);
	}
}
