/*
 * Thin component over ClassCatalogBos: the constructor hands a new ClassCatalogBos to the
 * BizObjectComp base, and deleteByClassName passes the caller's transaction and class name
 * straight to it.
 */
package com.velvora.app.awe.classmethod.comp;

import com.velvora.app.awe.classmethod.bos.ClassCatalogBos;
import com.velvora.are.bm.BizObjectComp;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;

/**
 * <p>程序名称: ClassCatalogComp.java</p>
 */
public class ClassCatalogComp extends BizObjectComp<ClassCatalogBos> {
	public ClassCatalogComp() {
		super(new ClassCatalogBos());
	}

	public void deleteByClassName(JBOTransaction tx,String sClassName) throws JBOException {
		bos().deleteByClassName(tx, sClassName);
	}
}
