/*
 * Binds the inherited business object service to the jbo.sys.CLASSIFY_CATALOG type.
 */
package com.velvora.app.awe.evaluate.bos;

import com.velvora.are.jbo.BizObjectService;

public class ClassifyCatalogBos extends BizObjectService {

	//返回此模块外接BO类型
	@Override
	public String getBizObjectClass() {
		return "jbo.sys.CLASSIFY_CATALOG";
	}
	
	 

}
