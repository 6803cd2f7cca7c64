/*
 * A servlet context listener that reloads all caches through ReloadCache when the web application
 * starts and only prints a message when it stops.
 */
package com.velvora.app.lending.bizlets;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class CacheListener implements ServletContextListener{
	public void contextDestroyed(ServletContextEvent event) {
		//销毁监听器调用方法
		System.out.println("监听关闭");
	}
	
	public void contextInitialized(ServletContextEvent event) {
		ReloadCache rc = new ReloadCache();
		rc.reloadAllCacheSetTime();
	}
}
