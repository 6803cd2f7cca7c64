/*
 * Base for tasks that import partner files. TimeFactory.CreateBanKFile reads the current deduct
 * date, passes it with the mail address and task details to runOP, then calls endTimeTask.
 * endTimeTask uses the same next-time rule as TimeO but writes to TimerTaskBankFile. sendMail
 * limits failure alerts to one per task name per day, tracked in send_status.
 */
package com.velvora.app.TimerTask;

import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.app.log.Log;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.HashMap;

public abstract class TimerBankFile {
	protected Log logger = new Log("BankFileTimerTask");

	/**
	 * 注册自定的定时方法。
	 * 
	 * @param conn
	 *            : 与数据库连接
	 * @param sPutDate
	 *            ：当前日期
	 * @param sDeductWay
	 *            ：合作方文件
	 * @param mailAddress
	 *            : 邮箱地址
	 * @param sExcuteSerialNo
	 *            : 任务流水号
	 * @param sTimeUnit
	 *            : 系统设置的时间单位（Y/M/H/D）
	 * @param sInterValue
	 *            : 系统设置的时间（间隔）
	 * @param sRunDateTime
	 *            ：任务执行时间
	 * @param taskName
	 *            : 任务名称
	 */
	public abstract String runOP(Connection conn, String sPutDate,
			String sDeductWay, String mailAddress, String sExcuteSerialNo,
			String sTimeUnit, String sInterValue, String sRunDateTime,
			String taskName) throws Exception;

	/**
	 * Y and D shift the date in sRunDateTime and keep its time part; M and H add to the current
	 * clock time. The result goes to TimerTaskBankFile.ExcuteTime, and errors are printed, not
	 * thrown.
	 */
	public void endTimeTask(Connection connection, String sExcuteSerialNo,
			String sTimeUnit, String sInterValue, String sRunDateTime) throws Exception {
		SimpleDateFormat sFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		SimpleDateFormat sFormatterD = new SimpleDateFormat("yyyy/MM/dd");

		Statement stmt = connection.createStatement();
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
			// Minute intervals count from when this method runs, not from sRunDateTime.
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
			sSql = "update TimerTaskBankFile set ExcuteTime = '" + sExcuteTime
					+ "' where serialno = '" + sExcuteSerialNo + "'";
			stmt.executeQuery(sSql);
			connection.commit();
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
		}
	}

	/**
	 * 发送邮件
	 * 
	 * @param today
	 *            当前时间
	 * @param sTaskName
	 *            任务名称
	 * @param content
	 *            报错文件内容
	 * @param connection
	 *            数据库
	 * @param sMailAddress
	 *            邮箱地址
	 * @throws Exception
	 */
	public void sendMail(String today, String sTaskName, String content,
			Connection connection, String sMailAddress) throws Exception {
		// Duplicate suppression: a send_status row with mailflag '1' for this task name and day
		// means a mail has already gone out, so nothing is sent.
		Transaction Sqlca = new Transaction(connection);
		String sSql = "select count(*) from send_status bs where bs.mailflag='1' and bs.taskname='"
				+ sTaskName + "' and bs.inputdate='" + today + "' ";
		logger.info(sSql);
		int iCount = DataConvert.toInt(Sqlca.getString(sSql));
		if (iCount == 0) {
			logger.info("开始发送轮训报错邮件......");
			StringBuffer sEmailContext = new StringBuffer();
			// content is inserted into the HTML as is, after the day and a fixed notice.
			sEmailContext.append("<tr><td>【" + today + "】信贷系统导入合作方文件轮训异常，请检查！</td><br>");
			sEmailContext.append("<td>" + content + "</td></tr>");
			HashMap sMailParam = new HashMap();
			sMailParam.put("Subject", "合作方轮训报错单元【" + sTaskName + "】");
			sMailParam.put("Description", sEmailContext.toString());
			sMailParam.put("ToAddress", sMailAddress);
			sMailParam.put("AttachFileNames", "");
			// 邮件处理
			MailSender sms = new MailSender(sMailParam);
			// The mail goes out before the marker row is inserted. If the insert then fails, the
			// next call finds no marker and mails again.
			sms.mailSend();
			logger.info("发送批量报错邮件完成！");

			// 执行更新邮件状态的语句
			PreparedStatement ps1 = null;
			// This row has exactly the fields the count query checks (inputdate, taskname,
			// mailflag '1'), so the same task and day are skipped from now on. targetname is fixed
			// to 'DeductData', and taskdescribe repeats the task name.
			String sSql1 = "insert into send_status (inputdate, targetname, taskname, taskdescribe, mailflag, masageflag) values ('"
					+ today
					+ "', 'DeductData', '"
					+ sTaskName
					+ "', '"
					+ sTaskName + "', '1', '') ";
			ps1 = connection.prepareStatement(sSql1);
			ps1.execute();
			ps1.close();
			ps1 = null;
			logger.info("更新邮件状态完成！");
		}
	}
}
