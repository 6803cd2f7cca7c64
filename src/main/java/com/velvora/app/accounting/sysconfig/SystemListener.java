/*
 * On web application startup, schedules ReloadCache on a Timer: first after five minutes, then
 * once a minute. On shutdown, the timer is cancelled.
 */
package com.velvora.app.accounting.sysconfig;

import java.util.Timer;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class SystemListener implements ServletContextListener{
	// 任务启动必须要有对象
	private Timer timer = null;
	// 监听销毁事件
	public void contextDestroyed(ServletContextEvent event) {
		// timer stays null if contextInitialized never ran.
		if(timer != null){
			timer.cancel();
		}
		System.out.println("------缓存监听停止--------");
	}
	
	// 监听任务启动事件 ，在Web容器启动时执行
	public void contextInitialized(ServletContextEvent event) {
		timer = new Timer();
		// 设置任务计划：延迟300000ms(5分钟)启动，之后每60000ms(60s)执行一次
		timer.schedule(new ReloadCache(),300000,60000);
		System.out.println("------缓存监听启动--------");
	}
	
}
