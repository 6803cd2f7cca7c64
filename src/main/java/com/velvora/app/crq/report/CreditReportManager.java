/*
 * Writes one REPORTBASEINFO row per call from a report's fields, opening a transaction on the data
 * source named by ARE property DataSource, default als, and closing it whatever the outcome.
 */
package com.velvora.app.crq.report;

import com.velvora.are.ARE;
import com.velvora.are.sql.Transaction;

import java.sql.PreparedStatement;

/**
 * 信用报告入库：报告基本信息写入 REPORTBASEINFO(数据源为 ARE 属性 DataSource)。
 */
public class CreditReportManager {

	//保存信用报告，成功返回"SUCCESS"，否则返回出错原因
	public static String saveCreditReport(CreditReport report) {
		Transaction Sqlca = null;
		try {
			Sqlca = new Transaction(ARE.getProperty("DataSource", "als"));
			PreparedStatement ps = Sqlca.conn.prepareStatement("insert into REPORTBASEINFO"
					+ "(REPORTNO,REPORTTYPE,OPERATEUSER,QUERYREASON,NAME,CERTTYPE,CERTNO,QUERYTIME,REPORTCREATETIME,QUERYMODE)"
					+ " values(?,?,?,?,?,?,?,?,?,?)");
			ps.setString(1, report.getReportNo());
			ps.setString(2, report.getType());
			ps.setString(3, report.getField("查询操作员"));
			ps.setString(4, report.getField("查询原因"));
			ps.setString(5, report.getField("被查询者姓名"));
			ps.setString(6, report.getField("被查询者证件类型"));
			ps.setString(7, report.getField("被查询者证件号码"));
			ps.setString(8, report.getField("查询请求时间"));
			ps.setString(9, report.getField("报告时间"));
			// QUERYMODE is always the constant 非接口, whatever the report holds.
			ps.setString(10, "非接口");
			ps.executeUpdate();
			ps.close();
			Sqlca.commit();
			return "SUCCESS";
		} catch (Exception e) {
			ARE.getLog().warn("保存信用报告出错", e);
			// Failures are logged and returned as the message instead of thrown, so callers must
			// compare the result with SUCCESS.
			return e.getMessage();
		} finally {
			try {
				if (Sqlca != null) Sqlca.disConnect();
			} catch (Exception e) {
			}
		}
	}
}
