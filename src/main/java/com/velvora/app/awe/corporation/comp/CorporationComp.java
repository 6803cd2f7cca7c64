/*
 * A component that owns a CorporationBos and passes deletions through to it in the caller's
 * transaction.
 */
package com.velvora.app.awe.corporation.comp;

import com.velvora.app.awe.corporation.bos.CorporationBos;
import com.velvora.are.bm.BizObjectComp;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;

public class CorporationComp extends BizObjectComp<CorporationBos> {

	public CorporationComp(){
		super(new CorporationBos());
	}
	
	public void deleteById(JBOTransaction tx,String corporgId)throws JBOException{
		// Delegates to the CorporationBos handed to the superclass constructor.
		bos().deleteById(tx, corporgId);
	}
}
