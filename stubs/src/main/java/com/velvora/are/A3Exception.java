/*
 * Stand-in for the platform's checked exception with an error code (com.velvora.are.A3Exception):
 * a code "<category><number>" and the parameters of its message.
 */
package com.velvora.are;

public class A3Exception extends Exception {
	private static final long serialVersionUID = 1L;

	private String errorCode;
	private Object[] parameters = new Object[0];

	public A3Exception() {
		super();
	}

	public A3Exception(String message) {
		super(message);
		this.errorCode = message;
	}

	public A3Exception(Throwable cause) {
		super(cause);
	}

	public A3Exception(String message, Throwable cause) {
		super(message, cause);
		this.errorCode = message;
	}

	public A3Exception(String errorCode, Object... parameters) {
		super(errorCode + (parameters == null || parameters.length == 0 ? "" : " " + java.util.Arrays.toString(parameters)));
		this.errorCode = errorCode;
		this.parameters = parameters;
	}

	/** The code of error number n in a category, e.g. CONF0001. */
	public static String errorCode(String category, int number) {
		return category + String.format("%04d", number);
	}

	public String getErrorCode() {
		return errorCode;
	}

	public Object[] getParameters() {
		return parameters;
	}
}
