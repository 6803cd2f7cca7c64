/*
 * Wraps a CodeCatalogBos created in the constructor so callers can delete catalog entries by code
 * number inside a transaction they supply.
 */
package com.velvora.app.awe.code.comp;

import com.velvora.app.awe.code.bos.CodeCatalogBos;
import com.velvora.are.bm.BizObjectComp;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;

/**
 * 代码库目录配置
 */
public class CodeCatalogComp extends BizObjectComp<CodeCatalogBos> {

	public CodeCatalogComp() {
		super(new CodeCatalogBos());
	}

	public void deleteByCodeNo(JBOTransaction tx, String codeNo) throws JBOException {
		this.bos().deleteByCodeNo(tx, codeNo);
	}
	
}
