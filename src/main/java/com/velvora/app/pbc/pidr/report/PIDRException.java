/*
 * Checked exception that keeps its cause in its own field and folds the cause's message into its
 * text. For example, message "load failed" with cause message "disk full" gives "load failed
 * (Caused by disk full)".
 */
package com.velvora.app.pbc.pidr.report;

public class PIDRException extends Exception
{
	private static final long serialVersionUID = 1L;
  protected Throwable cause = null;

  public PIDRException() {
  }

  public PIDRException(String message) {
    super(message);
  }

  public PIDRException(Throwable cause)
  {
    this(cause == null ? null : cause.toString(), cause);
  }

  public PIDRException(String message, Throwable cause)
  {
    super(new StringBuilder().append(message).append(" (Caused by ").append(cause == null ? null : cause.getMessage()).append(")").toString());
    this.cause = cause;
  }
 
  public Throwable getCause()
  {
    return this.cause;
  }
}
