/*
 * Stand-in for the platform's runtime exception (com.velvora.are.AREException): unchecked (callers declaring only
 * JBOException let it pass), with the error code and parameters of A3Exception.
 */
package com.velvora.are;

public class AREException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private String errorCode;
	private Object[] parameters = new Object[0];

	public AREException(String message) {
		super(message);
		this.errorCode = message;
	}

	public AREException(Throwable cause) {
		super(cause);
	}

	public AREException(String message, Throwable cause) {
		super(message, cause);
		this.errorCode = message;
	}

	public AREException(String errorCode, Object... parameters) {
		super(errorCode + (parameters == null || parameters.length == 0 ? "" : " " + java.util.Arrays.toString(parameters)));
		this.errorCode = errorCode;
		this.parameters = parameters;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public Object[] getParameters() {
		return parameters;
	}
}
