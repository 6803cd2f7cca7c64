/*
 * Checked error of the GCI engine that extends Throwable directly and keeps its own cause field;
 * the constructors taking a cause append the cause's message as " (Caused by: ...)", which reads
 * "null" when the cause is null.
 */
package com.velvora.app.datax.gci;

/**
 * GCI引擎异常类，用于GCI中抛出各种异常<br>
 * @See Throwable
 */
public class GCIException extends Throwable{
	/**
	 * 无参数的构造函数
	 */
	public GCIException(){
		super();
	}
	/**
	 * 有参数的构造函数，自定义异常
	 * @param message
	 */
	public GCIException(String message){
		super(message);
	}
	
	public GCIException(Throwable cause){
		this((cause == null? null : cause.toString()), cause);
	}
	
	public GCIException(String message, Throwable cause){
		super(message + " (Caused by: " + (cause == null ? null : cause.getMessage()) + ")");
		this.cause = cause;
	}
	
	protected Throwable cause = null;
	
	/**
	 * 获取异常原因
	 * @return cause异常原因
	 */
	public Throwable getCause(){
		return cause;
	}
}
