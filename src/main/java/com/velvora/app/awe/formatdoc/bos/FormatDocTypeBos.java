/*
 * Binds a business object service to the jbo.app.FORMATDOC_TYPE category class.
 */
package com.velvora.app.awe.formatdoc.bos;

import com.velvora.are.jbo.BizObjectService;

//电子报告分类信息
@SuppressWarnings("unused")
public class FormatDocTypeBos extends BizObjectService {

	@Override
	public String getBizObjectClass() {
		return "jbo.app.FORMATDOC_TYPE";
	}

}
