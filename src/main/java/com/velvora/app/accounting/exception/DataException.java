package com.velvora.app.accounting.exception;

/**
 * Checked exception of the accounting engine: thrown with a message when business objects, their definitions or their rows are not as expected.
 */
public class DataException extends Exception {
	private static final long serialVersionUID = 1L;

	public DataException(String message) {
		super(message);
	}
}
