package com.velvora.app.pbc.pidr.report.sesssion;

import com.velvora.app.pbc.pidr.report.message.DataProvider;
import com.velvora.app.pbc.pidr.report.tools.DBManager;
import com.velvora.are.ARE;

/**
 * 报文生成会话：取得数据库连接，按报文代码code及上报条件whereClause初始化数据提供器；
 * retryMessage为true时重报本次会话的记录。由SessionUnit按sessionClass创建。
 */
public class DefaultReportSession extends ReportSession {

	@Override
	protected boolean init() {
		// Any failure, from getting the connection or from initialising the provider, is logged
		// and turned into false instead of being thrown.
		try {
			conn = DBManager.getConnection();
			dataProvider = new DataProvider();
			// FinanceCode is read from the application properties on every init.
			dataProvider.init(code, whereClause, isRetryMessage(), conn, ARE.getProperty("FinanceCode"));
			return true;
		} catch (Exception e) {
			ARE.getLog().error("报文生成会话初始化出现错误，请查看...", e);
			return false;
		}
	}
}
