/*
 * Business-object service bound to the jbo.sys.SCENARIO_ARGS object class.
 */
package com.velvora.app.awe.alarm.bos;

import com.velvora.are.jbo.BizObjectService;

/**
 * 预警模板参数
 */
public class ScenarioArgsBos extends BizObjectService{
	@Override
	public String getBizObjectClass() {
		return "jbo.sys.SCENARIO_ARGS";
	}
}
