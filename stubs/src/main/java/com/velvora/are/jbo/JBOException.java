/* Stand-in for the platform's data-object exception (com.velvora.are.jbo.JBOException). */
package com.velvora.are.jbo;

import com.velvora.are.A3Exception;

public class JBOException extends A3Exception {
	private static final long serialVersionUID = 1L;

	public JBOException(String message) {
		super(message);
	}

	public JBOException(Throwable cause) {
		super(cause);
	}

	public JBOException(String message, Throwable cause) {
		super(message, cause);
	}

	public JBOException(String errorCode, Object... parameters) {
		super(errorCode, parameters);
	}
}
