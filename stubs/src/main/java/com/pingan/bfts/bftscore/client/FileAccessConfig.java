/* Stand-in for the BFTS file-transfer client SDK's connection settings (com.pingan.bfts.bftscore.client.FileAccessConfig). */
package com.pingan.bfts.bftscore.client;

import com.pingan.bfts.bftscore.client.log.LogAdapter;

public class FileAccessConfig {
	final String host;
	final int port;
	final String user;
	final String password;
	LogAdapter logAdapter;

	public FileAccessConfig(String host, int port, String user, String password) {
		this.host = host;
		this.port = port;
		this.user = user;
		this.password = password;
	}

	public void setLogAdapter(LogAdapter logAdapter) {
		this.logAdapter = logAdapter;
	}
}
