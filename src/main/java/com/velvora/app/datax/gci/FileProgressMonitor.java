/*
 * Logs SFTP transfer progress against the byte total given to the constructor, not init's max;
 * count logs on entering each new tens band and always returns true, so transfers are never
 * cancelled.
 */
package com.velvora.app.datax.gci;

import com.jcraft.jsch.SftpProgressMonitor;
import com.velvora.are.ARE;

/**
 * 下载或者上传文件的进度监视类：按文件总字节数记录已传输的百分比(每10%一次)。
 */
public class FileProgressMonitor implements SftpProgressMonitor {
	private final long fileSize;
	private long transfered = 0;
	private int lastPercent = -1;

	public FileProgressMonitor(long fileSize) {
		this.fileSize = fileSize;
	}

	public void init(int op, String src, String dest, long max) {
		ARE.getLog().info("开始传输文件:" + src + " -> " + dest + "，大小:" + fileSize);
	}

	public boolean count(long count) {
		transfered += count;
		int percent = fileSize > 0 ? (int) (transfered * 100 / fileSize) : 100;
		// Java integer division makes -1/10 equal 0, so nothing logs before 10%: with fileSize
		// 1000, 50 bytes gives 5% (no log) and 120 gives 12% (logs).
		if (percent / 10 != lastPercent / 10) {
			lastPercent = percent;
			ARE.getLog().info("已传输:" + transfered + "字节(" + percent + "%)");
		}
		return true;
	}

	public void end() {
		ARE.getLog().info("文件传输结束，共" + transfered + "字节");
	}
}
