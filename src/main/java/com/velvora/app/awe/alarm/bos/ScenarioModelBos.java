/*
 * Business-object service bound to the jbo.sys.SCENARIO_MODEL object class.
 */
package com.velvora.app.awe.alarm.bos;

import com.velvora.are.jbo.BizObjectService;

/**
 * 预警模板模型
 */
public class ScenarioModelBos extends BizObjectService{
	@Override
	public String getBizObjectClass() {
		return "jbo.sys.SCENARIO_MODEL";
	}
}
