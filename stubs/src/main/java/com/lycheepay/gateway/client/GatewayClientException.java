/* Stand-in for the KFT payment gateway SDK's error (com.lycheepay.gateway.client.GatewayClientException). */
package com.lycheepay.gateway.client;

public class GatewayClientException extends Exception {
	private static final long serialVersionUID = 1L;

	public GatewayClientException(String message, Throwable cause) {
		super(message, cause);
	}
}
