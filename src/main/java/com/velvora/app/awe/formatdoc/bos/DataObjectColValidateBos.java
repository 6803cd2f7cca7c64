/*
 * Binds a business object service to the jbo.ui.system.DATAOBJECT_COL_VALIDATE class.
 */
package com.velvora.app.awe.formatdoc.bos;

import com.velvora.are.jbo.BizObjectService;

//合法性校验
@SuppressWarnings("unused")
public class DataObjectColValidateBos extends BizObjectService {

	@Override
	public String getBizObjectClass() {
		return "jbo.ui.system.DATAOBJECT_COL_VALIDATE";
	}

}
