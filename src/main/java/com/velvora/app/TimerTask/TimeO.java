/*
 * Base for timer tasks that work on a connection supplied by the caller. Subclasses implement
 * runOP, and TimeFactory.CreateO then calls endTimeTask. endTimeTask computes the next run time
 * from the unit and interval and writes it to TimerTaskDriver.ExcuteTime for the task's serial
 * number.
 */
package com.velvora.app.TimerTask;

import com.velvora.app.log.Log;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.Statement;

public abstract class TimeO {
	protected Log logger = new Log("TimerTask");
	public abstract String runOP(Connection conn) throws Exception;
	
	/**
	 * For Y and D, sRunDateTime must start with a yyyy/MM/dd date. Only that date moves and the
	 * time part is kept: unit D, interval 1 and "…/05 08:30:00" become "…/06 08:30:00". M and H
	 * add to the current clock time instead. Any other unit leaves sExcuteTime "", which is still
	 * written. Errors are printed, not rethrown, and the statement is closed in finally.
	 */
	public void endTimeTask(Connection connection,
			String sExcuteSerialNo,String sTimeUnit,
			String sInterValue,String sRunDateTime) throws Exception
    {
        java.text.SimpleDateFormat sFormatter = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		java.text.SimpleDateFormat sFormatterD = new java.text.SimpleDateFormat("yyyy/MM/dd");

		Statement stmt = connection.createStatement();
		String sSql = "", sExcuteTime = "";
		try{
			int iInterValue;
			java.util.Calendar c = java.util.Calendar.getInstance();
			
			// 求得 下次执行的时间
			if ("Y".equals(sTimeUnit))// 年
			{
				String sTimeInfoD = sRunDateTime.substring(0, 10);
				c.setTime(sFormatterD.parse(sTimeInfoD));
				iInterValue = DataConvert.toInt(sInterValue);
				c.add(java.util.Calendar.YEAR, iInterValue);
				// replaceAll treats the date as a regex, but slashes and digits match literally,
				// so the old date text is swapped for the new one.
				sExcuteTime = sRunDateTime.replaceAll(sTimeInfoD, sFormatterD.format(c.getTime()));
			}
			if ("M".equals(sTimeUnit))// 分钟
			{
				// Minutes count from now, so a run that starts late pushes the next one late by
				// the same amount.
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
				sExcuteTime = sRunDateTime.replaceAll(sTimeInfoD, sFormatterD.format(c.getTime()));
			}
			System.out.println("下次执行时间：" + sExcuteTime);
			System.out.println("sExcuteSerialNo：" + sExcuteSerialNo);
	        // 更新执行时间
	        sSql = "update TimerTaskDriver set ExcuteTime = '"+sExcuteTime+"' where serialno = '"+sExcuteSerialNo+"'";
	        stmt.executeQuery(sSql);	   
	        // The commit is needed when the caller's connection is not in autocommit mode;
	        // otherwise the new time is lost.
	        connection.commit();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally {
			if(stmt!=null){
				try {
					stmt.close();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				stmt=null;
			}
		}
    }
	
}
