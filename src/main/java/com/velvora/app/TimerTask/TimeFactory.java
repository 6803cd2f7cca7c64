/*
 * Reflection launchers for the four timer task bases. Each method loads a class by name, creates
 * it with its no-arg constructor and casts it to TimeO, TimerOTC, TimerDSPC or TimerBankFile. It
 * runs the task, then calls that base's endTimeTask to write the next execution time. Any
 * exception is printed and "" is returned, including a missing class, a wrong type or a task
 * failure. In that case endTimeTask is skipped and the schedule row keeps its old time.
 */
package com.velvora.app.TimerTask;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class TimeFactory {
	// 工厂方法，生成一个具体的类
	public static String CreateO(String className, Connection conn,
			String sExcuteSerialNo, String sTimeUnit, String sInterValue,
			String sRunDateTime) {
		String resultValue = "";// 返回结果
		try {
			// The named class needs an accessible no-arg constructor and must extend TimeO.
			// Otherwise the exception is caught and the result is "".
			Class c = Class.forName(className);
			// 调用初始类的构造函数
			TimeO myobj = (TimeO) c.newInstance();
			resultValue = myobj.runOP(conn);
			myobj.endTimeTask(conn, sExcuteSerialNo, sTimeUnit, sInterValue,
					sRunDateTime);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return resultValue;
	}

	/**
	 * No Connection is passed in: runOTC and TimerOTC.endTimeTask each open their own through
	 * DataBase.
	 */
	public static String CreateOTC(String className, String sExcuteSerialNo,
			String sTimeUnit, String sInterValue, String sRunDateTime, String sMailAddress,String xmlFilePath) {
		String resultValue = "";// 返回结果
		try {
			Class c = Class.forName(className);
			TimerOTC myobj = (TimerOTC) c.newInstance();
			resultValue = myobj.runOTC(sMailAddress,xmlFilePath);
			myobj.endTimeTask(sExcuteSerialNo, sTimeUnit, sInterValue,
					sRunDateTime);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

		return resultValue;
	}

	// 工厂方法，生成一个具体的类
	public static String CreateDSPC(String className, Connection conn,
			String sExcuteSerialNo, String sTimeUnit, String sInterValue,
			String sRunDateTime) {
		String resultValue = "";// 返回结果
		try {
			Class c = Class.forName(className);
			// 调用初始类的构造函数
			TimerDSPC myobj = (TimerDSPC) c.newInstance();
			resultValue = myobj.runOP(conn);
			myobj.endTimeTask(conn, sExcuteSerialNo, sTimeUnit, sInterValue,
					sRunDateTime);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return resultValue;
	}

	// 工厂方法，生成一个具体的类
	public static String CreateBanKFile(String className, Connection conn,
			String sExcuteSerialNo, String sTimeUnit, String sInterValue,
			String sRunDateTime, String targetName, String mailAddress,
			String taskName) {
		String resultValue = "";// 返回结果
		String put_date = "";
		try {
			Class c = Class.forName(className);
			// 调用初始类的构造函数
			TimerBankFile myobj = (TimerBankFile) c.newInstance();
			// Only the first PLOAN_SETUP row is read. If the table is empty, put_date stays "" and
			// runOP receives an empty date.
			String sSql = "select * from PLOAN_SETUP";
			PreparedStatement ps = conn.prepareStatement(sSql);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				put_date = rs.getString("curdeductdate");
			}
			rs.close();
			ps.close();
			// The deduct date read above reaches the task as sPutDate, and targetName arrives as
			// its sDeductWay parameter.
			resultValue = myobj.runOP(conn, put_date, targetName, mailAddress,
					sExcuteSerialNo, sTimeUnit, sInterValue, sRunDateTime,
					taskName);
			myobj.endTimeTask(conn, sExcuteSerialNo, sTimeUnit, sInterValue,
					sRunDateTime);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return resultValue;
	}
}
