/* Stand-in for the platform's service exception (com.velvora.amps.arem.exception.ALSException): an error code and its message parameters. */
package com.velvora.amps.arem.exception;

import java.util.Arrays;

public class ALSException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private final String errorCode;
	private final String[] parameters;

	public ALSException(String errorCode, String[] parameters) {
		super(errorCode + (parameters == null || parameters.length == 0 ? "" : " " + Arrays.toString(parameters)));
		this.errorCode = errorCode;
		this.parameters = parameters;
	}

	public ALSException(String errorCode, Throwable cause, String[] parameters) {
		super(errorCode + (parameters == null || parameters.length == 0 ? "" : " " + Arrays.toString(parameters)), cause);
		this.errorCode = errorCode;
		this.parameters = parameters;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String[] getParameters() {
		return parameters;
	}
}
