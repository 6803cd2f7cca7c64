/* Stand-in for the platform's command result (com.velvora.Exec.RunTimeInfo): exit value, output and error text of a command. */
package com.velvora.Exec;

public class RunTimeInfo {
	private int exitValue;
	private String outputInfo = "";
	private String errorInfo = "";

	public int getExitValue() { return exitValue; }
	public void setExitValue(int exitValue) { this.exitValue = exitValue; }
	public String getOutputInfo() { return outputInfo; }
	public void setOutputInfo(String outputInfo) { this.outputInfo = outputInfo; }
	public String getErrorInfo() { return errorInfo; }
	public void setErrorInfo(String errorInfo) { this.errorInfo = errorInfo; }
}
