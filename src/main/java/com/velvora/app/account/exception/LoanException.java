/*
 * Signals a business-calculation failure, keeping its cause in a field of its own that getCause
 * returns.
 */
package com.velvora.app.account.exception;

/**
 * 业务运算级别异常
 */
public class LoanException extends Exception {

	private static final long serialVersionUID = -611389961470753722L;
	protected Throwable cause = null;

	public LoanException() {
		super();
	}

	public LoanException(String message) {
		super(message);
	}

	/**
	 * A null cause yields the message "null (Caused by null)".
	 */
	public LoanException(Throwable cause) {
		this(cause == null ? null : cause.toString(), cause);
	}

	/**
	 * The cause goes into the local field and into the message text, not to the superclass.
	 */
	public LoanException(String message, Throwable cause) {
		super(message + " (Caused by " + cause + ")");
		this.cause = cause;
	}

	public Throwable getCause() {
		return cause;
	}

}
