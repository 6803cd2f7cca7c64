/*
 * Wraps a new SelectCatalogBos so callers can delete catalog rows by SelName through the component
 * layer, using the caller's transaction.
 */
package com.velvora.app.awe.select.comp;

import com.velvora.app.awe.select.bos.SelectCatalogBos;
import com.velvora.are.bm.BizObjectComp;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;

public class SelectCatalogComp extends BizObjectComp<SelectCatalogBos>{

	public SelectCatalogComp() {
		super(new SelectCatalogBos());
	}
	
	public void deleteBySelName(JBOTransaction tx, String SelName) throws JBOException{
		// The caller's transaction is passed on unchanged.
		this.bos().deleteBySelName(tx, SelName);
	}

}
