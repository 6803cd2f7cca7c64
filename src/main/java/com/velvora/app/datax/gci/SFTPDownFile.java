/*
 * Downloads over SFTP each file in the configured remote directory whose name carries the run
 * date, using host, port, credentials and paths read from the unit's properties. The date is
 * deductDate with its slashes removed, and it also replaces the {$CurrentDate} placeholder in the
 * save path. Returns 1 on success or skip, and 2 on any failure.
 */
package com.velvora.app.datax.gci;

import com.velvora.app.datax.gci.util.SftpUtil;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.jcraft.jsch.ChannelSftp;

/**
 * 用途：
 * SFTP下载文件
 */
public class SFTPDownFile extends CommonExecuteUnit {

	private String sFileName = "";

	private String sFileSavePath = "";

	private String sSFTPIPPath = "";

	private String sSFTPUserID = "";

	private String sSFTPPassword = "";

	private String sFilePath = "";

	private int iPort = 22;

	public int execute() {
		SftpUtil sftpUtil = new SftpUtil();
		ChannelSftp sftp = null;
		try {
			if (super.init().equalsIgnoreCase("skip")) {
				return 1;
			}

			// 下载文件名
			sFileName = getProperty("FileName");

			// SFTP 下载文件路径
			sFilePath = getProperty("FilePath");

			// 文件下载路径
			sFileSavePath = getProperty("FileSavePath");

			// SFTP IP地址
			sSFTPIPPath = getProperty("SFTPIPPath");

			// SFTP 登陆用户名
			sSFTPUserID = getProperty("SFTPUserID");

			// SFTP 密码
			sSFTPPassword = getProperty("SFTPPassword");

			// SFTP 端口号
			iPort = Integer.parseInt(getProperty("port"));

			String getDate = StringFunction.replace(deductDate, "/", "");

			sFileSavePath = StringFunction.replace(sFileSavePath, "{$CurrentDate}", getDate);

			// 登录Sftp
			sftp = sftpUtil.connect(sSFTPIPPath, iPort, sSFTPUserID, sSFTPPassword, sFilePath);

			for (Object object : SftpUtil.getDirlist(sftp)) {
				String str = DataConvert.toString(String.valueOf(object));
				// Characters 14 to 21 of the entry name must equal getDate. A name shorter than 22
				// characters throws StringIndexOutOfBoundsException, which stops the loop and ends
				// the unit with status 2.
				if (str.substring(14, 22).equals(getDate)) {
					sftpUtil.download(sFilePath, str, sFileSavePath, sFileName, getDate, sftp);
					System.out.println("成功将【" + sFilePath + sFileName + "】文件下载到【" + sFileSavePath + sFileName + "】下！");
				}
			}
			this.unitStatus = 1;
		} catch (Exception e) {
			System.out.println("下载【" + sFilePath + sFileName + "】文件到【" + sFileSavePath + sFileName + "】下出错！");
			this.unitStatus = 2;
			e.printStackTrace();
		} finally {
			// 关闭Sftp
			sftpUtil.disconnect(sftp);
			this.clearResource();
		}
		return unitStatus;
	}

}
