/*
 * Checked exception for message errors, with or without a text.
 */
package com.velvora.impl.szpab.esb;

public class MessageException extends Exception {
	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 1L;
	
	public MessageException() {
		
	}
	
	public MessageException(String msg) {
		super(msg);
	}
}
