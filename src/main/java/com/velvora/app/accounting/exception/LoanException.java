package com.velvora.app.accounting.exception;

/**
 * Checked exception of the accounting engine: thrown with a message when loan terms, rates or schedules can't be worked out.
 */
public class LoanException extends Exception {
	private static final long serialVersionUID = 1L;

	public LoanException(String message) {
		super(message);
	}
}
