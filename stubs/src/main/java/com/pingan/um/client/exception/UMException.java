/* Stand-in for the user directory SDK's error (com.pingan.um.client.exception.UMException). */
package com.pingan.um.client.exception;

public class UMException extends Exception {
	private static final long serialVersionUID = 1L;

	public UMException(String message) {
		super(message);
	}
}
