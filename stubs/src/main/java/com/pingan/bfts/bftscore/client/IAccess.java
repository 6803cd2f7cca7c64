/* Stand-in for the BFTS file-transfer client SDK's access (com.pingan.bfts.bftscore.client.IAccess). */
package com.pingan.bfts.bftscore.client;

public interface IAccess {
	void open() throws Exception;

	Reply copy(String source, String target) throws Exception;

	void close() throws Exception;
}
