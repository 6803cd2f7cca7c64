/*
 * Checked exception whose four constructors pass their message, cause or both straight to
 * Exception, with serialVersionUID fixed at 1.
 */
package com.velvora.impl.szpab.interfaces;

public class InputDataException extends Exception {	 
	 private static final long serialVersionUID = 1L;

	 public InputDataException() {
		 super();
	 }

	 public InputDataException(String message, Throwable cause) {
	 		super(message, cause);
	 }

	 public InputDataException(String message) {
	 		super(message);
	 }

	 public InputDataException(Throwable cause) {
		 super(cause);
	 }
}
