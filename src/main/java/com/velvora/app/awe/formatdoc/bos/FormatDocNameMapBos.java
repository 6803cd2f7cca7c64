/*
 * Binds a business object service to the jbo.app.FORMATDOC_NAME_MAP replacement class.
 */
package com.velvora.app.awe.formatdoc.bos;

import com.velvora.are.jbo.BizObjectService;

//替换
@SuppressWarnings("unused")
public class FormatDocNameMapBos extends BizObjectService {

	@Override
	public String getBizObjectClass() {
		return "jbo.app.FORMATDOC_NAME_MAP";
	}

}
