/* Stand-in for the BFTS file-transfer client SDK's log (com.pingan.bfts.bftscore.client.log.Log): writes to the ARE log. */
package com.pingan.bfts.bftscore.client.log;

import com.velvora.are.ARE;

public class Log {
	public static void info(String info) {
		ARE.getLog().info(info);
	}

	public static void warn(String info) {
		ARE.getLog().warn(info);
	}

	public static void debug(String info) {
		ARE.getLog().debug(info);
	}
}
