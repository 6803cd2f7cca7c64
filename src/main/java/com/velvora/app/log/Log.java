/*
 * Wraps a log4j Logger, first configuring log4j from a file when one is given, and forwards each
 * message only when the logger is enabled for that level. getInstance lazily creates one shared
 * instance named after this class. setCfgFile and setClassName repeat the constructor's two steps
 * on an existing instance.
 */
package com.velvora.app.log;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.xml.DOMConfigurator;

public class Log
{

	//=============================================================================
	// Instance variables
	//=============================================================================
	private org.apache.log4j.Logger logger = null;
	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static Log log = null; 

	public static Log getInstance(){
		if(log == null)
			log = new Log();  
		return log;
	}

	public void setCfgFile(String cfgFile){
		if(cfgFile != null){
			// Any name with ".xml" after its first character goes to the XML configurator; all
			// others, including one that starts with ".xml", are read as properties.
			if(cfgFile.indexOf(".xml")> 0){ 
				DOMConfigurator.configure(cfgFile);
			}else{
				PropertyConfigurator.configure(cfgFile);
			}
		}
	}

	public void setClassName(String className){
		if(className != null){
			this.logger =org.apache.log4j.Logger.getLogger(className);
		}else{
			// A null name falls back to "com.velvora.app.log.Log".
			this.logger =org.apache.log4j.Logger.getLogger(this.getClass().getName());
		}
	}

	/**
	 * 按配置文件初始化log4j，并获取指定名称的Logger
	 */
	public Log(String className,String cfgFile){ 
		if(cfgFile != null){
			if(cfgFile.indexOf(".xml")> 0){
				DOMConfigurator.configure(cfgFile);
			}else{
				PropertyConfigurator.configure(cfgFile);
			}
		}

		// A null name uses this class's own name as the logger name.
		if(className != null )
			this.logger =org.apache.log4j.Logger.getLogger(className);
		else
			this.logger =org.apache.log4j.Logger.getLogger(this.getClass().getName());
	}

	//通过传递某个类的完整名称来获得 LOG4J 对象
	public Log(String className){
		this(className,null);
	}

	/**
	 * Leaves the log4j configuration unchanged.
	 */
	public Log(){
		this(null,null);
	}

	// direct String Logging Utility
	public void debug(String message){
		// Checks the level before the call, so disabled messages are skipped without reaching
		// log4j.
		if (logger.isEnabledFor(Level.DEBUG) ) 
			logger.debug(message);
	}

	public void info(String message){
		if (logger.isEnabledFor(Level.INFO) ) 
			logger.info(message);
	}

	public void warn(String message){
		if (logger.isEnabledFor(Level.WARN) ) 
			logger.warn(message);
	}

	public void error(String message){
		if (logger.isEnabledFor(Level.ERROR) ) 
			logger.error(message);
	}

	public void error(String message,Exception ex){
		if (logger.isEnabledFor(Level.ERROR) ) 
			logger.error(message,ex);
	}

	public static void main(String[] args){
	}

}
