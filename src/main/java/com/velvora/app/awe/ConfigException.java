/*
 * Exception for configuration errors that builds its error code by passing "CONF" and the error
 * number to the inherited errorCode.
 */
package com.velvora.app.awe;

import com.velvora.are.A3Exception;

class ConfigException extends A3Exception {

	private static final long serialVersionUID = 1L;
	
	/** 流程模型不存在	1*/
	public static final int S0001_FLOW_MODEL_NOT_EXISTS  = 1;
	/** 自定义异常	9999*/
	public static final int S9999_CUSTOM_ERROR 			 = 9999;


	/**
	 * Only constructors call this, so every code carries the CONF prefix.
	 */
	private static String errorCode(int errorNumber) {
		return errorCode("CONF", errorNumber);
	}

	public ConfigException(int errorNumber, Object... parameters) {
		super(errorCode(errorNumber), parameters);
	}

	public ConfigException(int errorNumber, String message) {
		super(errorCode(errorNumber), new Object[] {message});
	}

}
