/*
 * Defines a one-method contract for a unit of work that returns a String.
 */
package com.velvora.app.datax.gci.util;

public interface MyExcuteUnit {
	/**
	 * Callers must handle any checked exception, since Exception is declared.
	 */
	public String run() throws Exception;
}
