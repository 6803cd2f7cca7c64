/*
 * Holds one investigation result code as a string, null until set.
 */
package com.velvora.app.lending.bizlets;

/**
 * 风险模型调查结果信息
 *
 */
public class FicoInvestigateCode {

	public String getReasonCode() {
		return ReasonCode;
	}
	public void setReasonCode(String reasonCode) {
		ReasonCode = reasonCode;
	}



	private String ReasonCode;     //调查结果信息名称  
	
}
