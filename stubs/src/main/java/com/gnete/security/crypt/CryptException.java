/* Stand-in for the UMS payment SDK's signing error (com.gnete.security.crypt.CryptException). */
package com.gnete.security.crypt;

public class CryptException extends Exception {
	public CryptException(String message, Throwable cause) { super(message, cause); }
}
