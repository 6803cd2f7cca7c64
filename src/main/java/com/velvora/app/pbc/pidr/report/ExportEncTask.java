package com.velvora.app.pbc.pidr.report;

import com.velvora.are.ARE;
import com.velvora.are.log.Log;
import com.velvora.task.ExecuteUnit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 自定义任务单元
 * 对数据进行预处理
 *
 */
public class ExportEncTask extends ExecuteUnit {

	protected Log logger;
	
	private String osClass;

	private static final int EXPECTED_BUFFER_DATA = 1024;

	/**
	 * Returns 1 on success, and also when osClass is neither Linux nor Windows. Returns 2 if
	 * starting or waiting on a process throws, or the Linux script exits nonzero. chmod's exit
	 * code is only logged.
	 */
	public int execute() {
	
		logger = ARE.getLog();
		logger.info("开始调用报文预处理...");
		
		int status =1;	
		InputStream procReader = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		StringBuffer errMsgBuffer = null;
		
		String cmd = null;
		String args = null;

		String exe = null;

		String clientHome =ARE.getProperty("client_home");
		if ("Linux".equalsIgnoreCase(osClass)) {// 如果程序所在的是Linux操作系统
						
			exe = clientHome + "/sh/startup.sh";
			args = "ecrrun";
			
			// Makes the startup script executable before it is run. The chmod exit code is only
			// logged, so a failed chmod does not stop the run.
			String changeModeCmd = "chmod a+x " + exe;
			Process p = null;
			try {
				
				p = Runtime.getRuntime().exec(changeModeCmd);
				ARE.getLog().info(p.waitFor() + "-[注：若打印出0表示正常，非0异常]");
											
				// The script gets "ecrrun" and the client home as its arguments.
				cmd = exe + " " + args + " "+clientHome ;
				
				p = new ProcessBuilder(("/bin/bash "+cmd).split(" ")).redirectErrorStream(true).start();
				String line = null;
				String lineSep = "\r\n";

				errMsgBuffer = new StringBuffer(EXPECTED_BUFFER_DATA);
				int i = 0;
				if (p != null) {
					procReader = p.getInputStream();
					isr = new InputStreamReader(procReader,"utf-8");
					br = new BufferedReader(isr, 4096);

					if (br != null) {
						// Reads stdout, with stderr merged into it, to the end before waitFor, so
						// the child cannot block on a full output pipe. Lines are joined with
						// CRLF, with no separator before the first one.
						while ((line = br.readLine()) != null) {
							if (i != 0) {
								errMsgBuffer.append(lineSep);
							}
							errMsgBuffer.append(line);
							i++;
						}
						br.close();
					}
					int exit = p.waitFor();
					ARE.getLog().info(exit + "-[注：若打印出0表示正常，非0异常]");
					status = exit == 0 ? 1 : 2;
				}
				
				ARE.getLog().info(status == 1 ? "成功调用报文预处理" : "调用报文预处理失败！");
			}catch (IOException e) {
				logger.info("调用报文预处理失败！");
				logger.debug(e);
				status=2;		
			} catch (InterruptedException e) {
				logger.info("调用报文预处理失败！");
				logger.debug(e);
				status=2;
			} 
		} else if ("Windows".equalsIgnoreCase(osClass)) {
			
			// "start" runs the batch file separately, so waitFor returns when cmd.exe exits, not
			// when the script finishes.
			exe = "cmd.exe /C start " + clientHome + "/bat/startup.bat";
			args = "ecrrun";

			cmd = exe + " " + args ;
			Process p = null;
			try {
				// The working directory is clientHome/bat.
				p = Runtime.getRuntime().exec(cmd, null, new File(clientHome + "/bat"));
				ARE.getLog().info(p.waitFor() + "-[注：若打印出0表示正常，非0异常]");
				ARE.getLog().info("成功调用报文预处理");
			} catch (IOException e) {
				logger.info("调用报文预处理失败！");
				logger.debug(e);
				status=2;	
			} catch (InterruptedException e) {
				logger.info("调用报文预处理失败！");
				logger.debug(e);
				status=2;	
			}
		} else {
			ARE.getLog().info("请正确配置参数！");
		}

		return status;
	}

	/**
	 * @return the osClass
	 */
	public String getOsClass() {
		return osClass;
	}

	/**
	 * @param osClass the osClass to set
	 */
	public void setOsClass(String osClass) {
		this.osClass = osClass;
	}
}
