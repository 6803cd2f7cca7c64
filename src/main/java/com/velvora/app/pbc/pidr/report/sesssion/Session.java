/*
 * Base for batch sessions: start sets shared framework properties and the per-file record limit,
 * then runs the subclass's init and process. It calls end afterwards to release the data provider
 * and connection, even when process throws. Subclasses supply init, process and the session type,
 * and use the protected code, connection, provider and timestamp format.
 */
package com.velvora.app.pbc.pidr.report.sesssion;

import com.velvora.app.pbc.pidr.report.PIDRException;
import com.velvora.app.pbc.pidr.report.message.DataProvider;
import com.velvora.app.pbc.pidr.report.tools.Constant;
import com.velvora.app.pbc.pidr.report.tools.DBManager;
import com.velvora.are.ARE;

import java.sql.Connection;
import java.text.SimpleDateFormat;

public abstract class Session {

	private boolean retryMessage = false;// 是否重报：true:重报；false：正常上报
	protected String code = "";// 业务代码
	protected String whereClause = null;// 上报报文时的报送数据的条件，默认上报所有
	protected Connection conn = null;// 数据库连接
	protected DataProvider dataProvider = null;// 数据提供类
	/**
	 * Its date part matches the "yyyy/MM/dd" prefixes that subclasses use to look up rows by day.
	 */
	protected SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	private void initARE() {
		ARE.setProperty("pidr_etc", ARE.getProperty("pidr_etc"));
		ARE.setProperty("FinanceCode",ARE.getProperty("pidr_FinanceCode"));
		ARE.setProperty("TaskType", getSessionType());
		try {
			// Integer.valueOf throws NumberFormatException for a missing or non-numeric
			// infLimitNum, so either case falls back to one million records.
			Constant.INfLIMITNUM = Integer.valueOf(ARE.getProperty("infLimitNum"));
		} catch (NumberFormatException e) {
			Constant.INfLIMITNUM = 1000000;//100W
		}
	}

	/**
	 * description: 基类初始化 子类需要根据实际需求进行初始化
	 */
	protected abstract boolean init();

	/**
	 * description: 开始执行会话
	 */
	public final boolean start() throws PIDRException{
		// 初始化ARE框架
		initARE();
		// A false init returns here before the try, so neither process nor end runs.
		if (!init()) {
			return false;
		}
		try {
			// end runs whether process returns true, returns false or throws.
			return process();
		} catch (PIDRException e) {
			throw e;
		} finally {
			// 释放需要释放的信息
			end();
		}
	}

	/**
	 * description: 会话执行的具体过程
	 */
	protected abstract boolean process() throws PIDRException;

	/**
	 * description: 获取SessionType
	 */
	protected abstract String getSessionType();

	/**
	 * description:资源统一回收
	 */
	protected void end() {
		if (dataProvider != null)
			dataProvider.close();
		DBManager.close(conn);
	}

	/**
	 * description: 获取报文代码
	 */
	public String getCode() {
		return code;
	}

	/**
	 * description: 设置报文代码
	 * @param code
	 */
	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * description: 获取支持报送的业务where 语句
	 */
	public String getWhereClause() {
		return whereClause;
	}

	/**
	 * description: 设置支持重新报送的业务where语句
	 * @param whereClause
	 */
	public void setWhereClause(String whereClause) {
		this.whereClause = whereClause;
	}

	/**
	 * description: 是否选择重新报送的业务
	 */
	public boolean isRetryMessage() {
		return retryMessage;
	}

	public void setRetryMessage(boolean retryMessage) {
		this.retryMessage = retryMessage;
	}

}
