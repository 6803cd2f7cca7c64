/*
 * Maps a channel name to one of two static log4j loggers and logs that logger's hash code on each
 * lookup; any other name, including null, yields null.
 */
package com.velvora.web.service.imp.log;

import org.apache.log4j.Logger;

/**
 * @describe :接口日志单例模式管理类
 */
public class InterfaceTools {
	private final static Logger log4socket = Logger.getLogger("log4socket");
	private final static Logger log4webservice = Logger.getLogger("log4webservice");

	/**
	 * Private, so the class is reached only through its static lookup.
	 */
	private InterfaceTools() {
	}

	/**
	 * @describe :获取logger对象（单例模式，两个对象）
	 */
	public static synchronized Logger getInstance(String sInfo) {
		Logger logger=null;
		if("log4socket".equals(sInfo)){
			logger=log4socket;
			logger.info("socket=" +logger.hashCode());
			System.out.println("socket=" +logger.hashCode());
		}else if("log4webservice".equals(sInfo)){
			logger=log4webservice;
			logger.info("webservice=" + logger.hashCode());
		}
		return logger;
	}
}
