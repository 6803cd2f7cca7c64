/* Stand-in for the worknet SDK's log factory (com.pingan.worknet.log.LogFactory): hands on to commons-logging. */
package com.pingan.worknet.log;

import org.apache.commons.logging.Log;

public class LogFactory {
	public static Log getLog(Class<?> clazz) {
		return org.apache.commons.logging.LogFactory.getLog(clazz);
	}
}
