/*
 * Binds the jbo.ui.system.DATAOBJECT_GROUP class; catalog rename and removal use its inherited
 * bulk operations.
 */
package com.velvora.app.awe.ow.bos;

import com.velvora.are.jbo.BizObjectService;

public class OWDoGroupBos extends BizObjectService {

	@Override
	public String getBizObjectClass() {
		return "jbo.ui.system.DATAOBJECT_GROUP";
	}

}
