/* Stand-in for the BFTS file-transfer client SDK's answer (com.pingan.bfts.bftscore.client.Reply). */
package com.pingan.bfts.bftscore.client;

public class Reply {
	private final boolean ok;
	private final String message;

	public Reply(boolean ok, String message) {
		this.ok = ok;
		this.message = message;
	}

	public static boolean isOK(Reply reply) {
		return reply != null && reply.ok;
	}

	public String getMessage() {
		return message;
	}
}
