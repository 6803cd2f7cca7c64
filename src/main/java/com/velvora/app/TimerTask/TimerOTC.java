/*
 * Base for timer tasks that obtain their own database connections, started through
 * TimeFactory.CreateOTC, which passes only a mail address and a file path. Subclasses implement
 * runOTC. endTimeTask then opens a separate connection through DataBase and writes the next run
 * time to TimerTaskDriver, the same table TimeO uses. It closes that connection before returning.
 */
package com.velvora.app.TimerTask;

import com.velvora.app.TimerTask.database.DataBase;
import com.velvora.app.log.Log;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.Statement;
import java.text.SimpleDateFormat;

public abstract class TimerOTC {
	protected Log logger = new Log("TimerTask");

	public abstract String runOTC(String sMailAddress, String hscs)
			throws Exception;

	/**
	 * D, interval 2 and "…/05 08:30:00" give "…/07 08:30:00"; for M and H the interval is added to
	 * the current time. Errors are printed and not rethrown, so the caller cannot tell whether the
	 * row was updated.
	 */
	public void endTimeTask(String sExcuteSerialNo, String sTimeUnit,
			String sInterValue, String sRunDateTime) throws Exception {
		SimpleDateFormat sFormatter = new SimpleDateFormat(
				"yyyy/MM/dd HH:mm:ss");
		SimpleDateFormat sFormatterD = new SimpleDateFormat("yyyy/MM/dd");
		// A new connection, separate from the one runOTC used; it is closed in finally whether or
		// not the update worked.
		DataBase cdb = new DataBase();
		Connection conn = cdb.getConnection();
		Statement stmt = conn.createStatement();
		String sSql = "", sExcuteTime = "";
		try {
			int iInterValue;
			java.util.Calendar c = java.util.Calendar.getInstance();

			// 求得 下次执行的时间
			if ("Y".equals(sTimeUnit))// 年
			{
				String sTimeInfoD = sRunDateTime.substring(0, 10);
				c.setTime(sFormatterD.parse(sTimeInfoD));
				iInterValue = DataConvert.toInt(sInterValue);
				c.add(java.util.Calendar.YEAR, iInterValue);
				sExcuteTime = sRunDateTime.replaceAll(sTimeInfoD,
						sFormatterD.format(c.getTime()));
			}
			if ("M".equals(sTimeUnit))// 分钟
			{
				iInterValue = DataConvert.toInt(sInterValue);
				c.add(java.util.Calendar.MINUTE, iInterValue);
				sExcuteTime = sFormatter.format(c.getTime());
			}
			if ("H".equals(sTimeUnit))// 小时
			{
				iInterValue = DataConvert.toInt(sInterValue);
				c.add(java.util.Calendar.HOUR, iInterValue);
				sExcuteTime = sFormatter.format(c.getTime());
			}
			if ("D".equals(sTimeUnit))// 天
			{
				String sTimeInfoD = sRunDateTime.substring(0, 10);
				c.setTime(sFormatterD.parse(sTimeInfoD));
				iInterValue = DataConvert.toInt(sInterValue);
				c.add(java.util.Calendar.DATE, iInterValue);
				sExcuteTime = sRunDateTime.replaceAll(sTimeInfoD,
						sFormatterD.format(c.getTime()));
			}
			System.out.println("下次执行时间：" + sExcuteTime);
			System.out.println("sExcuteSerialNo：" + sExcuteSerialNo);
			// 更新执行时间
			sSql = "update TimerTaskDriver set ExcuteTime = '" + sExcuteTime
					+ "' where serialno = '" + sExcuteSerialNo + "'";
			stmt.executeQuery(sSql);
			// The commit needs this connection to be outside autocommit mode; otherwise the driver
			// may reject it.
			conn.commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				stmt = null;
			}
			// Closed after the statement, so the connection opened above is released on every
			// path.
			cdb.close();
		}
	}
}
