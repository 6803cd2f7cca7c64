/*
 * Servlet listener that, on web application startup, creates a ReloadCache and calls
 * reloadAllCacheSetTime before printing a message; on shutdown it only prints a message.
 */
package com.velvora.app.lending.bizlets;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class CacheListener implements ServletContextListener{

	@Override
	public void contextDestroyed(ServletContextEvent event) {
		System.out.println("监听关闭");
	}

	@Override
	public void contextInitialized(ServletContextEvent event) {
	       ReloadCache reloadcache = new ReloadCache();
	       reloadcache.reloadAllCacheSetTime();
	       System.out.println("缓存监听启动");
	}
}
