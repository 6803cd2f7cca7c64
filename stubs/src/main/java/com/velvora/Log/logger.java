/* Stand-in for the platform's static batch logger (com.velvora.Log.logger): hands on to the ARE log. */
package com.velvora.Log;

import com.velvora.are.ARE;

public class logger {
	public static void info(Object message) { ARE.getLog().info(message); }
	public static void warn(Object message) { ARE.getLog().warn(message); }
	public static void error(Object message) { ARE.getLog().error(message); }
	public static void debug(Object message) { ARE.getLog().debug(message); }
}
