/*
 * Binds a business object service to jbo.app.FORMATDOC_CATALOG, which holds one record per
 * document id.
 */
package com.velvora.app.awe.formatdoc.bos;

import com.velvora.are.jbo.BizObjectService;

//电子报告存储信息
@SuppressWarnings("unused")
public class FormatDocCatalogBos extends BizObjectService {

	@Override
	public String getBizObjectClass() {
		return "jbo.app.FORMATDOC_CATALOG";
	}

}
