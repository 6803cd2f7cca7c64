/*
 * One finding of a risk check: an error code, type, detail text and a flag string, all set by the
 * constructor.
 */
package com.velvora.app.check;

public class RiskCheckErrorDetail {
	public RiskCheckErrorDetail(String ErrorCode, String ErrorType, String ErrorDetail, String ErrorFlag)
	{
		this.ErrorCode = ErrorCode;
		this.ErrorType = ErrorType;
		this.ErrorDetail = ErrorDetail;
		this.ErrorFlag = ErrorFlag;
	}
	
	public String ErrorCode;
	public String ErrorType;
	public String ErrorDetail;
	public String ErrorFlag; // 信息状态标识
}
