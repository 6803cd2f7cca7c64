/*
 * Bean with two string properties. Reading bizDay logs both values at debug level before returning
 * it.
 */
package com.velvora.app.awe.framecase.dw;

import com.velvora.are.ARE;

public class DemoMethods {
	private String param1;
	private String bizDay;
	
	public String getParam1() {
		return param1;
	}

	public void setParam1(String param1) {
		this.param1 = param1;
	}

	public void setBizDay(String bizDay){
		this.bizDay = bizDay;
	}
	
	public String getBizDay() {
		ARE.getLog(getClass()).debug("param1="+param1+",bizDay="+bizDay);
		return bizDay;
	}

}
