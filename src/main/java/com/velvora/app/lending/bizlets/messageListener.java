/*
 * Hooks into the servlet container lifecycle: on startup it calls sendeMailSetTime on a new
 * sendEmail, and on shutdown it only prints a message.
 */
package com.velvora.app.lending.bizlets;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class messageListener implements ServletContextListener {
	

	@Override
	public void contextDestroyed(ServletContextEvent event) {
		System.out.println("监听关闭");
	}
	
	@Override
	public void contextInitialized(ServletContextEvent event) {
		// 启动监听
		(new sendEmail()).sendeMailSetTime();
		System.out.println("发送邮件监听启动");
	}

}
