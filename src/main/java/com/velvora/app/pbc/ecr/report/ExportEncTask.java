/*
 * Runs an external preprocessing script chosen by osClass and reports the outcome as a task status
 * code. On Linux it first makes clientHome/sh/startup.sh executable, then runs it through bash
 * with "ecrrun" and clientHome as arguments. On Windows it launches bat/startup.bat with "ecrrun"
 * through cmd. osClass has to be set through the setter before execute runs.
 */
package com.velvora.app.pbc.ecr.report;

import com.velvora.are.ARE;
import com.velvora.are.log.Log;
import com.velvora.task.ExecuteUnit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 调用报文预处理
 *
 */
public class ExportEncTask extends ExecuteUnit{

	protected Log logger;
	private String osClass; //操作系统

	@Override
	public int execute() {
		logger = ARE.getLog();
		String command = null;
		// Returns 1 unless an exception is thrown or the Linux script exits nonzero, and 2 then.
		// chmod's exit code and an unrecognised osClass are only logged.
		int state =1;
		String param = null;
		String clientHome = ARE.getProperty("client_home");
		logger.info("开始调用报文预处理...");
		try {
			if("Linux".equalsIgnoreCase(osClass)){
				command = clientHome+"/sh/startup.sh";
				param = "ecrrun";
				command = "chmod a+x "+command;
				Process p = Runtime.getRuntime().exec(command);
				drain(p);
				// drain has already read stdout to its end, so waitFor returns chmod's exit code
				// here.
				ARE.getLog().info(p.waitFor() + "-[注：若打印出0表示正常，非0异常]");
				command = clientHome+"/sh/startup.sh "+ param +" "+clientHome;
				command = "/bin/bash " + command;
				p = Runtime.getRuntime().exec(command);
				drain(p);
				int status2 = p.waitFor();
				ARE.getLog().info(status2 + "-[注：若打印出0表示正常，非0异常]");
				// An exit code of 0 gives state 1 and any other, e.g. 127, gives 2.
				state = status2 == 0 ? 1 : 2;
				ARE.getLog().info(state == 1 ? "成功调用报文预处理" : "调用报文预处理失败！");
			}else if("Windows".equalsIgnoreCase(osClass)){
				// With "start", cmd launches the batch file and returns, so the exit code logged
				// below belongs to cmd, not to the script, and state stays 1.
				command = "cmd.exe /C start "+clientHome+"/bat/startup.bat";
				command = command + " " + "ecrrun";
				Process p = Runtime.getRuntime().exec(command,null,new File(clientHome+"/bat"));
		    	ARE.getLog().info(p.waitFor() + "-[注：若打印出0表示正常，非0异常]");
		    	ARE.getLog().info("成功调用报文预处理");
			}else{
				ARE.getLog().info("请正确配置参数！");
			}
		} catch (Exception e) {
			logger.info("调用报文预处理失败！");
			logger.debug(e);
			state = 2 ;
		}
		return state;
	}
	/**
	 * Reads stderr on a daemon thread while the calling thread reads stdout, so neither pipe fills
	 * and stalls the child; it returns once stdout reaches end of stream.
	 */
	private static void drain(final Process p) throws IOException {
		Thread t = new Thread() {
			public void run() {
				try { consume(p.getErrorStream()); } catch (IOException e) { }
			}
		};
		t.setDaemon(true);
		t.start();
		consume(p.getInputStream());
	}
	/**
	 * Discards everything in 4096-byte chunks until end of stream, and closes the stream even if a
	 * read throws.
	 */
	private static void consume(InputStream in) throws IOException {
		byte[] buf = new byte[4096];
		try {
			while (in.read(buf) != -1) { }
		} finally {
			in.close();
		}
	}
	public String getOsClass() {
		return osClass;
	}
	public void setOsClass(String osClass) {
		this.osClass = osClass;
	}
}
