/* Stand-in for the YS payment SDK's error (com.yspay.util.ApiException). */
package com.yspay.util;

public class ApiException extends Exception {
	private static final long serialVersionUID = 1L;

	public ApiException(String message) {
		super(message);
	}

	public ApiException(String message, Throwable cause) {
		super(message, cause);
	}
}
