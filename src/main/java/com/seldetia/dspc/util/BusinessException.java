/*
 * Checked exception that carries an error code alongside its message, set once and exposed through
 * getCode.
 */
package com.seldetia.dspc.util;

/**
 * @Info 业务异常: 带错误码的受检异常, 由批量和接口逻辑抛出, 调用方按错误码处理
 */
public class BusinessException extends Exception {

	private static final long serialVersionUID = 1L;

	private String code;

	public BusinessException(String code, String msg) {
		super(msg);
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
