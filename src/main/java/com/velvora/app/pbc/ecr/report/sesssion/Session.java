/*
 * Base of the report sessions: start copies configuration into ARE properties, then runs the
 * subclass's init and process, and closes the data provider and connection in end once process has
 * been entered.
 */
package com.velvora.app.pbc.ecr.report.sesssion;

import com.velvora.app.pbc.ecr.report.ECRException;
import com.velvora.app.pbc.ecr.report.message.DataProvider;
import com.velvora.app.pbc.ecr.report.tools.Constant;
import com.velvora.app.pbc.ecr.report.tools.DBManager;
import com.velvora.are.ARE;

import java.sql.Connection;
import java.text.SimpleDateFormat;

public abstract class Session {
	private boolean retryMessage = false;
	protected String code = "";
	protected String whereClause = null;
	protected Connection conn = null;
	protected DataProvider dataProvider = null;
	/**
	 * Formats CREATETIME, StartTime and EndTime values; its yyyy/MM/dd prefix is what newSession's
	 * like pattern matches.
	 */
	protected SimpleDateFormat timeFormat = new SimpleDateFormat(
			"yyyy/MM/dd HH:mm:ss");

	/**
	 * A missing or non-numeric infLimitNum falls back to 1000000 records per file, since
	 * Integer.valueOf throws NumberFormatException in both cases.
	 */
	private void initARE() {
		ARE.setProperty("ecr_etc", ARE.getProperty("ecr_etc"));
		ARE.setProperty("FinanceCode", ARE.getProperty("ecr_FinanceCode"));
		ARE.setProperty("TaskType", getSessionType());
		try {
			Constant.INfLIMITNUM = Integer.valueOf(
					ARE.getProperty("infLimitNum")).intValue();
		} catch (NumberFormatException e) {
			Constant.INfLIMITNUM = 1000000;
		}
	}

	protected abstract boolean init();

	protected abstract boolean process() throws ECRException;

	protected abstract String getSessionType();

	/**
	 * If init returns false, process and end are skipped; otherwise end runs whether process
	 * returns or throws.
	 */
	public final boolean start() throws ECRException {
		initARE();
		if (!init()) {
			return false;
		}
		try {
			return process();
		} catch (ECRException e) {
			throw e;
		} finally {
			end();
		}
	}

	protected void end() {
		if (this.dataProvider != null) {
			this.dataProvider.close();
		}
		DBManager.close(this.conn);
	}

	public String getCode() {
		return this.code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getWhereClause() {
		return this.whereClause;
	}

	public void setWhereClause(String whereClause) {
		this.whereClause = whereClause;
	}

	public boolean isRetryMessage() {
		return this.retryMessage;
	}

	public void setRetryMessage(boolean retryMessage) {
		this.retryMessage = retryMessage;
	}
}
