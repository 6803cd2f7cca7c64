/*
 * Checked exception for ECR failures that keeps its cause in its own field, which getCause
 * returns, and adds the cause's message to its own text, as in "x (Caused by y)".
 */
package com.velvora.app.pbc.ecr.transfer;

/**
 * ECR应用异常基类
 */
public class ECRException extends Exception {

    private static final long serialVersionUID = 1L;

    protected Throwable cause = null;

    public ECRException() {
        super();
    }

    public ECRException(String err) {
        super(err);
    }

    public ECRException(Throwable err) {
        this(err == null ? null : err.toString(), err);
    }

    public ECRException(String err, Throwable cause) {
        // When cause is present, its message is appended to the text.
        super(cause == null ? err : err + " (Caused by " + cause.getMessage() + ")");
        this.cause = cause;
    }

    public Throwable getCause() {
        return this.cause;
    }

}
