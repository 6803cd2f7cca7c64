/* Stand-in for the BFTS file-transfer client SDK's log hook (com.pingan.bfts.bftscore.client.log.LogAdapter). */
package com.pingan.bfts.bftscore.client.log;

public interface LogAdapter {
	void debug(String info);

	void info(String info);

	void warn(String info);
}
