/* Stand-in for the content server SDK's error (com.pingan.cm.exception.UploadException). */
package com.pingan.cm.exception;

public class UploadException extends Exception {
	private static final long serialVersionUID = 1L;

	public UploadException(String message) {
		super(message);
	}
}
