/*
 * Holds one region code with its rate index value; the plain getters and setters do no validation
 * and have no defaults beyond null and 0.0.
 */
package com.velvora.app.datax.gci;

/**
 * 区域利率指数
 */
public class AreaExponent {

	private String AreaCode;//地区代码
	private double Exponent;//利率指数
	
	public String getAreaCode() {
		return AreaCode;
	}
	public void setAreaCode(String areaCode) {
		AreaCode = areaCode;
	}
	public double getExponent() {
		return Exponent;
	}
	public void setExponent(double exponent) {
		Exponent = exponent;
	}
	
}
