/* Stand-in for the platform's runtime exception (com.velvora.are.AREException). */
package com.velvora.are;

public class AREException extends A3Exception {
	private static final long serialVersionUID = 1L;

	public AREException(String message) {
		super(message);
	}

	public AREException(Throwable cause) {
		super(cause);
	}

	public AREException(String message, Throwable cause) {
		super(message, cause);
	}

	public AREException(String errorCode, Object... parameters) {
		super(errorCode, parameters);
	}
}
