/*
 * Wraps the file transfer client. transfer opens a client built by getAccess, copies one URL to
 * another and reports success as a boolean, while the client's log output is forwarded to the ARE
 * log.
 */
package com.velvora.app.datax.gci;

import com.velvora.are.ARE;
import com.velvora.are.log.Log;
import com.pingan.bfts.bftscore.client.FileAccessConfig;
import com.pingan.bfts.bftscore.client.FileClient;
import com.pingan.bfts.bftscore.client.IAccess;
import com.pingan.bfts.bftscore.client.Reply;
import com.pingan.bfts.bftscore.client.log.LogAdapter;

/**
 * 用于与其他系统的文件传输服务
 *
 */

public class FileTransmitTools {
	private static final Log logger = ARE.getLog();
	
	/**
	 * Static and synchronized, so transfers from every caller in the process run one at a time; it
	 * never throws and returns false on a non-OK reply or on any exception.
	 */
	public static synchronized boolean transfer(String targetIP,int targetFtpsPort,
			String targetUser,String targetPwd,String strSourceUrl,String strTargetUrl){
		IAccess access =null;
		try{
			access = getAccess(targetIP,targetFtpsPort,targetUser,targetPwd);
			access.open();
			Reply ret = access.copy(strSourceUrl, strTargetUrl);
			if(Reply.isOK(ret))
				return true;
			else
				return false;
			
		}catch(Exception ex){
			ex.printStackTrace();
			return false;
		}finally{
			// Close runs on every path; a close failure is only printed and does not change the
			// returned value.
			try {
				if(access!=null){
					access.close();
				}
			} catch (Exception e) {
			e.printStackTrace();
			}
		}
	}
	private static IAccess getAccess(String targetIP,int targetFtpsPort,
			String targetUser,String targetPwd) throws Exception{
		// The client's warn, info and debug messages are passed to the ARE logger at the same
		// level.
		FileAccessConfig fileAccessConfig = new FileAccessConfig(targetIP,targetFtpsPort,targetUser,targetPwd);
		//将传输客户端的日志转到系统日志
		fileAccessConfig.setLogAdapter(new LogAdapter() {
			
			public void warn(String info) {
				logger.warn(info);
			}
			
			public void info(String info) {
				logger.info(info);
			}
			
			public void debug(String info) {
				logger.debug(info);
			}
		});

		IAccess fileAccess = FileClient.createFileClient(fileAccessConfig);

		return fileAccess;

	}

}
