/*
 * Task unit that builds, by reflection, the Session subclass named in sessionClass, passes its own
 * properties to it and runs it. execute turns the outcome into a code: -1 when init, creation or
 * Session.start throws, 1 when start returns true and 2 when it returns false.
 */
package com.velvora.app.pbc.pidr.report.feedback.session;

import com.velvora.app.pbc.pidr.report.PIDRException;
import com.velvora.are.ARE;
import com.velvora.task.ExecuteUnit;

import java.sql.Connection;

/**
 * 启动、运行具体的处理任务 <br>
 * 由SessionClass属性指明具体执行类。
 * 
 * @see ExecuteUnit#execute()
 * @see Session
 * 
 */
public class SessionUnit extends ExecuteUnit {

	/**
	 * @see SessionUnit#setSessionClass(String)
	 */
	private String sessionClass = "";

	private Session session = null;

	private Connection conn = null;

	protected boolean init() throws PIDRException {
		this.transferUnitProperties();
		return true;
	}

	/**
	 * @return 创建SessionUnit时所需处理的任务具体类。
	 * 
	 * @throws PIDRException
	 *             未指定或创建失败时。
	 */
	private Session createSession() throws PIDRException {
		// A null or empty class name fails before any reflection is attempted.
		if (this.getSessionClass() == null || "".equals(this.getSessionClass())) {
			throw new PIDRException("SessionClass属性未设置！");
		}
		Session session = null;
		try {
			// The class needs an accessible no-argument constructor. Any exception is wrapped in a
			// PIDRException, including a missing class, a class that is not a Session
			// (ClassCastException) or a failing constructor.
			session = (Session) Class.forName(this.getSessionClass())
					.newInstance();
		} catch (Exception e) {
			logger.error("创建Session失败!" + e);
			throw new PIDRException("创建Session失败!", e);
		}
		return session;
	}

	/**
	 * 
	 * @see com.velvora.task.ExecuteUnit#execute()
	 */
	public final int execute() {
		ARE.getLog().info("[" + getDescribe() + "]开始运行...");

		try {
			init();
		} catch (PIDRException e) {
			ARE.getLog().error(
					"[" + getDescribe() + "]初始化失败，请注意，程序将退出..." + e);
			return -1;
		}
		try {
			session = createSession();
		} catch (PIDRException e) {
			logger.fatal("创建Session过程失败" + e);
			return -1;
		}
		// This has to happen before start, because the session's init reads fields such as
		// sourceDir and suffix.
		transferObjectProperties(session);// 将Unit属性传递到Session中
		boolean result = false;
		try {
			result = session.start();
		} catch (PIDRException e1) {
			logger.fatal("运行Session过程失败" + e1);
			return -1;
		}

		logger.info("[" + getDescribe() + "]运行结束...");

		return result ? 1 : 2;
	}

	/**
	 * 
	 * @see SessionUnit#sessionClass
	 */
	public void setSessionClass(String sessionClass) {
		this.sessionClass = sessionClass;
	}

	public String getSessionClass() {
		return this.sessionClass;
	}

}
