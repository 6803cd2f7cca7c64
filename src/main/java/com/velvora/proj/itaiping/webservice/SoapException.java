/*
 * Checked exception carrying an interface error code and message. It is built either directly or
 * from a SoapErrorMessage template with its arguments.
 */
package com.velvora.proj.itaiping.webservice;

public class SoapException extends Exception {
	private String errorCode="";
	private String errorMsg="";
	/**
	 * No message reaches the superclass, so getMessage() returns null; read getErrorMsg() instead.
	 */
	public SoapException(String errorCode,String errorMsg)
	{
		this.errorCode=errorCode;
		this.errorMsg=errorMsg;
	}
	public SoapException(SoapErrorMessage errMsg,Object... objs)
	{
		this.errorCode=errMsg.getErrorCode();
		this.errorMsg=errMsg.getErrorMsg(objs);
	}
	public String getErrorCode() {
		return errorCode;
	}
	public String getErrorMsg() {
		return errorMsg;
	}
	@Override
	public String toString()
	{
		String s = getClass().getName();
		return s + ": "+this.errorCode+": "+this.errorMsg;
	}
}
