/*
 * Business-object service bound to the jbo.sys.SCENARIO_GROUP object class.
 */
package com.velvora.app.awe.alarm.bos;

import com.velvora.are.jbo.BizObjectService;

/**
 * 预警方案分组维护
 */
public class ScenarioGroupBos extends BizObjectService {
	@Override
	public String getBizObjectClass() {
		return "jbo.sys.SCENARIO_GROUP";
	}
}
