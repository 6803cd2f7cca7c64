/* Stand-in for the platform expression engine's error (com.velvora.amarscript.ExpressionException). */
package com.velvora.amarscript;

public class ExpressionException extends Exception {
	private static final long serialVersionUID = 1L;

	public ExpressionException(String message) {
		super(message);
	}

	/** 1: an expression that can't be worked out stops the caller (007 biz.finance.Report). */
	public int getErrorLevel() {
		return 1;
	}
}
