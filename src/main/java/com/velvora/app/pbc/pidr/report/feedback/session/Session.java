/*
 * Template for a batch session. start sets shared ARE properties, then calls the subclass's init,
 * and only if init succeeds calls process, with end in a finally. Subclasses open conn or
 * dataProvider in init and rely on end to release them.
 */
package com.velvora.app.pbc.pidr.report.feedback.session;

import com.velvora.app.pbc.pidr.common.DBManager;
import com.velvora.app.pbc.pidr.common.PIDRConstants;
import com.velvora.app.pbc.pidr.report.PIDRException;
import com.velvora.app.pbc.pidr.report.message.DataProvider;
import com.velvora.are.ARE;

import java.sql.Connection;
import java.text.SimpleDateFormat;

public abstract class Session {
	
	private boolean retryMessage = false;

	protected String code = "";

	protected String whereClause = null;

	/**
	 * Opened by subclasses in init and closed by end through DBManager.
	 */
	protected Connection conn = null;

	protected DataProvider dataProvider = null;

	protected SimpleDateFormat timeFormat = new SimpleDateFormat(
			"yyyy/MM/dd HH:mm:ss");

	/**
	 * 初始化ARE及相关参数
	 */
	private void initARE() {
		ARE.setProperty("FinanceCode", ARE.getProperty("pidr_FinanceCode"));
		ARE.setProperty("TaskType", this.getSessionType());
		try {
			// A missing or non-numeric infLimitNum falls back to 1000000. The value goes into a
			// static field, so every session in the process shares it.
			PIDRConstants.INfLIMITNUM = Integer.valueOf(ARE
					.getProperty("infLimitNum"));
		} catch (NumberFormatException e) {
			PIDRConstants.INfLIMITNUM = 1000000;
		}
	}

	/**
	 * @return 初始化数据库连接部分。
	 */
	protected abstract boolean init();

	public final boolean start() throws PIDRException {
		initARE();
		// When init fails, start returns false at once, without running process or end.
		if (!init())
			return false;
		try {
			return this.process();
		} catch (PIDRException e) {
			// Rethrown so the caller sees the failure, while the finally block still runs end.
			throw (e);
		} finally {
			this.end();
		}
	}

	/**
	 * @return 核心处理逻辑。
	 */
	protected abstract boolean process() throws PIDRException;

	/**
	 * @return 会话类型
	 */
	protected abstract String getSessionType();

	protected void end() {

		// dataProvider is closed only if a subclass assigned it.
		if (dataProvider != null)
			dataProvider.close();

		DBManager.close(conn);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getWhereClause() {
		return whereClause;
	}

	public void setWhereClause(String whereClause) {
		this.whereClause = whereClause;
	}
	
	public boolean isRetryMessage() {
		return retryMessage;
	}

	public void setRetryMessage(boolean retryMessage) {
		this.retryMessage = retryMessage;
	}
	
	
}
