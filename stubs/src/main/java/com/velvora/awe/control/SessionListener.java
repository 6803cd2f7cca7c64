/* Stand-in for the platform's session counter (com.velvora.awe.control.SessionListener): the number of open HTTP sessions, counted as a web.xml listener. */
package com.velvora.awe.control;

import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class SessionListener implements HttpSessionListener {
	private static final AtomicInteger COUNT = new AtomicInteger();

	public void sessionCreated(HttpSessionEvent se) {
		COUNT.incrementAndGet();
	}

	public void sessionDestroyed(HttpSessionEvent se) {
		COUNT.decrementAndGet();
	}

	public static int getCount() {
		return COUNT.get();
	}
}
