package com.velvora.biz.finance;

/**
 * Error of a financial statement: level 1 stops the calculation, level 2 (an item or row not found) lets the
 * other cells be calculated.
 */
public class ReportException extends Exception {
	private static final long serialVersionUID = 1L;
	private final int errorLevel;

	public ReportException(String message) {
		this(message, 1);
	}

	public ReportException(String message, int errorLevel) {
		super(message);
		this.errorLevel = errorLevel;
	}

	public int getErrorLevel() {
		return errorLevel;
	}
}
