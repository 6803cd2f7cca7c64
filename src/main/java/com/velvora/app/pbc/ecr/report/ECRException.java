package com.velvora.app.pbc.ecr.report;

/**
 * 自定义异常，带原因时会将原因的信息附加到异常消息中。
 *
 */
public class ECRException extends Exception {

	/**
	 * This field, not Throwable's own cause, is what getCause returns, so only a cause passed to a
	 * constructor is reported.
	 */
	private static final long serialVersionUID = 1L;
	protected Throwable cause = null;

	/**
     * Creates a new ECRException object with no message nor cause.
     */
    public ECRException() {
        super();
    }

    /**
     * Creates a new ECRException object with a message and no cause.
     * 
     * @param message the exception message
     */
    public ECRException(String message) {
        super(message);
    }
    /**
     * Creates a new ECRException object with a cause and no message.
     * 
     * @param cause the cause, which is saved for later retrieval by the
     * Throwable.getCause() method.
     */
    public ECRException(Throwable cause) {
        // The message repeats the cause. For example, new IOException("disk full") gives
        // "java.io.IOException: disk full (Caused by disk full)".
        this(cause == null ? null : cause.toString(), cause);
    }

    /**
     * Creates a new ECRException object with a message and a cause.
     * 
     * @param message the exception message
     * @param cause the cause, which is saved for later retrieval by the
     * Throwable.getCause() method.
     */
    public ECRException(String message, Throwable cause) {
        // A null cause still adds the suffix, as "(Caused by null)".
        super(message + " (Caused by " + (cause == null ? null : cause.getMessage()) + ")");
        this.cause = cause;
    }
	/**
	 * Returns the cause of this exception or
	 * <code>null</code> if the cause is unknown.
	 * @return the cause of this exception or
	 * <code>null</code> if the cause is unknown
	 */
	public Throwable getCause() {
		return cause;
	}
}
