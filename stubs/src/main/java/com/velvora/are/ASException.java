/* Stand-in for the platform's checked exception (com.velvora.are.ASException): a message, as the callers build it. */
package com.velvora.are;

public class ASException extends Exception {
	private static final long serialVersionUID = 1L;

	public ASException(String message) {
		super(message);
	}
}
