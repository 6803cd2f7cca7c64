package com.velvora.account.exception;

/**
 * Checked exception for loan processing. It keeps its own cause field instead of Throwable's, so
 * the cause is only available through the getCause override below.
 */
public class LoanException extends Exception {
	private static final long serialVersionUID = -611389961470753722L;

	/**
     * Stores the cause of this LoanException.
     */
    protected Throwable cause = null;

    /**
     * Create a new LoanException.
     *
     */
    public LoanException() {
        super();
    }

    /**
     * Create a new LoanException.
     *
     * @param detailMessage
     */
    public LoanException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Create a new LoanException wrapping an existing exception.
     * <p>
     * The existing exception will be embedded in the new one, and its message will become the default message for the LoanException.
     *
     * @param exception
     */
    public LoanException(Throwable exception) {
        // The cause's toString() becomes the message, and the two-argument constructor appends the
        // cause again. The final text therefore names the cause twice.
        this((exception == null ? null : exception.toString()), exception);
    }

    /**
     * Create a new LoanException from an existing exception.
     * <p>
     * The existing exception will be embedded in the new one, but the new exception will have its own message.
     *
     * @param message
     * @param cause
     */
    public LoanException(String message, Throwable cause) {
        // String concatenation prints null as "null". With a null message and a null cause the
        // text is "null (Caused by null)".
        super(message + " (Caused by " + cause + ")");
        this.cause = cause;
    }

    /**
     * Return the embedded exception, if any.
     *
     * @return The embedded exception, or null if there is none.
     *
     * @see java.lang.Exception#getCause()
     */
    public Throwable getCause() {
        // The no-argument and message-only constructors leave this null.
        return cause;
    }

}
