/*
 * Holds one error's code, type, description and level. The level defaults to "2", but the only
 * constructor always overwrites it with its argument.
 */
package com.velvora.app.check;

/**
 * 风险模型检核错误详细信息
 */
public class RiskCheckErrorDetail {
	public String ErrorCode = "";   //错误编码
	public String ErrorType="";     //错误类型
	public String ErrorDetail = ""; //错误描述
	public String ErrorFlag="2";     //错误级别
	public RiskCheckErrorDetail(String sErrorCode, String sErrorType, String sErrorDetail, String sErrorFlag) {
		this.ErrorCode = sErrorCode;
		this.ErrorType = sErrorType;
		this.ErrorDetail = sErrorDetail;
		this.ErrorFlag = sErrorFlag;
	}
}
