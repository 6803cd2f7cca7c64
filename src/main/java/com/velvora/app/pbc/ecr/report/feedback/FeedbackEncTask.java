/*
 * Starts an external preprocessing script for the ecrfeedback module, picking a shell or batch
 * startup script under the client_home property by the osClass value. execute returns 1 on success
 * and 2 on failure; any osClass other than Linux or Windows, including null, runs nothing and
 * returns 1.
 */
package com.velvora.app.pbc.ecr.report.feedback;

import com.velvora.are.ARE;
import com.velvora.are.log.Log;
import com.velvora.task.ExecuteUnit;

import java.io.File;

public class FeedbackEncTask extends ExecuteUnit {
	
	protected Log			logger;
	private String osClass;
	
	public int execute() {
		
		logger = ARE.getLog();
		logger.info("开始调用反馈报文预处理...");
		String sClientHome = ARE.getProperty("client_home");
		
		int ret = 1;
		String osName = null;
		
		// Comparing from the literal keeps a null osClass from throwing.
		if("Linux".equalsIgnoreCase(osClass)) {
			osName = "/sh/startup.sh";
			String shFrom = sClientHome + osName;
			String module = "ecrfeedback";
			try{
	        	Process plinux = new ProcessBuilder("chmod", "a+x", shFrom).redirectErrorStream(true)
	        			.redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
	         	// chmod's exit code is only logged; a nonzero one from the script sets ret to 2.
	         	int status = plinux.waitFor();
	         	ARE.getLog().info(status + "-[注：若打印出0表示正常，非0异常]");
				// The script receives the module name and the client home as its two arguments.
				Process p= new ProcessBuilder("/bin/bash", shFrom, module, sClientHome).redirectErrorStream(true)
						.redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
				int status2 = p.waitFor();
				ARE.getLog().info(status2 + "-[注：若打印出0表示正常，非0异常]");
				ret = status2 == 0 ? 1 : 2;
				ARE.getLog().info(ret == 1 ? "成功调用报文预处理" : "调用报文预处理失败！");
			}catch(Exception e) {
				logger.info("调用报文预处理失败！");
				logger.debug(e);
				ret = 2;
			}
		}else if("Windows".equalsIgnoreCase(osClass)) {
			osName = "/bat/startup.bat";
			String shFrom = "cmd.exe /C start "+sClientHome + osName;	
			String module = "ecrfeedback";
			String sStartEXE = shFrom + " " + module;
			try{
				// The process is not waited on, so ret stays 1 once the launch itself succeeds,
				// whatever the batch file later does.
				Process p = Runtime.getRuntime().exec(sStartEXE,null,new File(sClientHome+"/bat"));
				ARE.getLog().info("成功调用反馈报文预处理");
			} catch (Exception e) {
				logger.info("调用反馈报文预处理失败！");
				logger.debug(e);
				ret = 2;
			}
		}
		
		return ret;
	}

	public String getOsClass() {
		return osClass;
	}

	public void setOsClass(String osClass) {
		this.osClass = osClass;
	}
	
	

}
