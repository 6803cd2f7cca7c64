/* Stand-in for the platform's logger (com.velvora.are.log.Log): hands every call on to log4j 1.2. */
package com.velvora.are.log;

import org.apache.log4j.Logger;

public class Log {
	private final Logger logger;

	public Log(String name) {
		this.logger = Logger.getLogger(name);
	}

	public void trace(Object message) { logger.trace(message); }
	public void trace(Object message, Throwable t) { logger.trace(message, t); }
	public void debug(Object message) { logger.debug(message); }
	public void debug(Object message, Throwable t) { logger.debug(message, t); }
	public void info(Object message) { logger.info(message); }
	public void info(Object message, Throwable t) { logger.info(message, t); }
	public void warn(Object message) { logger.warn(message); }
	public void warn(Object message, Throwable t) { logger.warn(message, t); }
	public void error(Object message) { logger.error(message); }
	public void error(Object message, Throwable t) { logger.error(message, t); }
	public void fatal(Object message) { logger.fatal(message); }
	public void fatal(Object message, Throwable t) { logger.fatal(message, t); }
	public boolean isDebugEnabled() { return logger.isDebugEnabled(); }
	public boolean isInfoEnabled() { return logger.isInfoEnabled(); }
}
