/*
 * Launches the feedback preprocessing script as an external process chosen by osClass. On Linux it
 * makes startup.sh executable, then runs it through /bin/bash with the arguments pidrfeedback and
 * client_home. It drains the script's merged output and maps the exit status to the task result.
 * On Windows it starts startup.bat through cmd.exe with client_home/bat as working directory and
 * does not wait for it.
 */
package com.velvora.app.pbc.pidr.report.feedback;

import com.velvora.are.ARE;
import com.velvora.task.ExecuteUnit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Starts the feedback preprocessing script for the configured osClass. Returns 2 if launching
 * fails or the Linux script exits nonzero, otherwise 1. Any osClass other than Linux or Windows
 * does nothing and returns 1.
 */
public class FeedbackEncTask extends ExecuteUnit{

	/**
	 * Compared ignoring case, so linux and LINUX both select the shell branch.
	 */
	private String osClass;
	
	/**
	 * Initial capacity, in chars, of the buffer that collects script output.
	 */
	private static final int EXPECTED_BUFFER_DATA = 1024;

	public String getOsClass() {
		return osClass;
	}

	public void setOsClass(String osClass) {
		this.osClass = osClass;
	}

	@Override
	public int execute() {
		ARE.getLog().info("开始调用反馈报文预处理...");
		String client_home = ARE.getProperty("client_home");
		int flag = 1;
		Process process = null;
		if("Linux".equalsIgnoreCase(osClass)){
			String command = "";
			String shdir = client_home+"/shell/pidr_sh/startup.sh";
			String feedback = "pidrfeedback";
			String cmd = "chmod a+x " + shdir;
			
			try {
				Process p = Runtime.getRuntime().exec(cmd);
                // The chmod exit status is only logged; the script is started even when it was
                // nonzero.
                ARE.getLog().info(p.waitFor() +"-[注：若打印出0表示正常，非0异常]");
                
                command = shdir+" "+feedback+" "+client_home;
                
                // The command is split on single spaces, so client_home must contain no spaces or
                // it would be passed as several arguments.
                process = new ProcessBuilder(("/bin/bash "+command).split(" ")).redirectErrorStream(true).start();
                BufferedReader br = null;
                String line = null;
                String returnStr = "";
                StringBuffer bb = new StringBuffer(EXPECTED_BUFFER_DATA);
                if(process != null){
                	// Output, with stderr merged into it, is read to the end before waitFor, so the
                	// script cannot stall on a full pipe.
                	br = new BufferedReader(new InputStreamReader(process.getInputStream(),"utf-8"),4096);
                	if(br != null){
						int index = 0;
                		while ((line = br.readLine()) != null)  {
							// Lines are joined with CRLF and no trailing separator, e.g. output
							// lines a and b give a\r\nb.
							if (index != 0) 
						        bb.append("\r\n");
						     bb.append(line);
						     index++;
					    }
                		br.close();
                	}
                	int status = process.waitFor();
                	ARE.getLog().info(status +"-[注：若打印出0表示正常，非0异常]");
                	// Exit status 0 maps to 1; any other status, e.g. 127, maps to 2.
                	flag = status == 0 ? 1 : 2;
                }
                ARE.getLog().info(flag == 1 ? "成功调用报文预处理" : "调用反馈报文预处理失败！");
			} catch (IOException e) {
				ARE.getLog().info("调用反馈报文预处理失败！");
				ARE.getLog().debug(e);
				flag = 2;
			}catch (InterruptedException e) {
				ARE.getLog().info("调用反馈报文预处理失败！");
				ARE.getLog().debug(e);
				flag = 2;
			}
		}else if("Windows".equalsIgnoreCase(osClass)){
			String command = "";
			//获取bat执行脚本地址
			String batDir = "cmd.exe /C start "+client_home+"/shell/pidr_bat/startup.bat";
			String batName = "pidrfeedback";
			command = batDir+" "+batName;
			try {
				// Success here means only that cmd.exe was launched; start returns at once, so the
				// batch file's outcome is never checked.
				process = Runtime.getRuntime().exec(command,null,new File(client_home+"/bat"));
				ARE.getLog().info("成功调用反馈报文预处理");
			} catch (IOException e) {
				ARE.getLog().info("调用反馈报文预处理失败！");
				ARE.getLog().debug(e);
				flag = 2;
			}
		}
		return flag;
	}

}
