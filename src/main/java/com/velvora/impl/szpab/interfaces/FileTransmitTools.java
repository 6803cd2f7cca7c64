/*
 * Copies a file from one path to another through a remote file-access client built from host, port
 * and credentials. transfer gets the client from getAccess, which logs info to stdout and
 * warn/debug to stderr. transfer then opens the client, copies and closes it. Being static
 * synchronized, concurrent transfers run one at a time, and any exception is printed and returned
 * as false.
 */
package com.velvora.impl.szpab.interfaces;

import com.pingan.bfts.bftscore.client.FileAccessConfig;
import com.pingan.bfts.bftscore.client.FileClient;
import com.pingan.bfts.bftscore.client.IAccess;
import com.pingan.bfts.bftscore.client.Reply;
import com.pingan.bfts.bftscore.client.log.LogAdapter;

public class FileTransmitTools {

	/**
	 * @Description for sftp 上传下传剥离代码
	 * @return
	 */
	static public synchronized boolean transfer(String sIp, int iPort, String sUserName, String sPassWord, String sSrc, String sDec) {
		IAccess access = null;
		try {
			access = getAccess(sIp, iPort, sUserName, sPassWord);
			access.open();
			Reply rc = access.copy(sSrc, sDec);
			return Reply.isOK(rc);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Close runs even after a failed open or copy, and a close error never changes the
			// result.
			try {
				if (access != null) {
					access.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @Description 找服务
	 */
	private static IAccess getAccess(String sIp, int iPort, String sUserName, String sPassWord) throws Exception {
		FileAccessConfig config = new FileAccessConfig(sIp, iPort, sUserName, sPassWord);
		config.setLogAdapter(new LogAdapter() {
			@Override
			public void info(String msg) {
				System.out.println(msg);
			}

			@Override
			public void warn(String msg) {
				System.err.println(msg);
			}

			@Override
			public void debug(String msg) {
				System.err.println(msg);
			}
		});
		return FileClient.createFileClient(config);
	}

}
