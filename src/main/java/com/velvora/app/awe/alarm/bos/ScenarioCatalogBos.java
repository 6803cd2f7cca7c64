/*
 * Business-object service bound to the jbo.sys.SCENARIO_CATALOG object class.
 */
package com.velvora.app.awe.alarm.bos;

import com.velvora.are.jbo.BizObjectService;

/**
 * 预警模板目录
 */
public class ScenarioCatalogBos extends BizObjectService{
	@Override
	public String getBizObjectClass() {
		return "jbo.sys.SCENARIO_CATALOG";
	}
}
