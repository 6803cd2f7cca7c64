/*
 * Static helpers for the repayment tasks: date arithmetic on yyyy/MM/dd strings, four-decimal
 * amount formatting and deleting a folder's files.
 */
package com.velvora.app.TimerTask;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RepaymentCommon {

	private static RepaymentCommon common;

	private RepaymentCommon() {
	}

	public static RepaymentCommon getInstance() {
		if (common == null) {
			common = new RepaymentCommon();
		}
		return common;
	}
	
	/**
	 * 根据某一天向前推几天
	 * 
	 * @param days
	 * @param date
	 * @return 返回date之前第days天的日期
	 */

	public static String alongDate(int days, String date) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		String sDate = "2008/01/01";
		try {
			Date dt1 = sdf.parse(date);
			// setDate normalises overflow: the 3rd minus 5 days lands on the third-to-last day of
			// the previous month. An unparseable input returns the fixed default string.
			dt1.setDate(dt1.getDate() - days);
			sDate = sdf.format(dt1);
		} catch (ParseException e) {
			System.out.println("时间转换异常！");
		}
		return sDate;
	}
	
	public static String precision(double f) {
		// Always four decimals with no grouping, so 45 becomes "45.0000". The decimal separator
		// follows the default locale.
		DecimalFormat decimal = new DecimalFormat("0.0000");
		return decimal.format(f);
	}
	
	/**
	 * 删除指定文件夹下的文件
	 * @param file
	 */
	public static boolean deleteDir(File file) {
		// Only direct entries are deleted; a non-empty subfolder fails to delete without notice.
		// The method returns true whether or not anything was removed.
		if (file.isDirectory() && file.exists()) {
			File[] files = null;
			try {
				files = file.listFiles();
				for (File file1 : files) {
					file1.delete();
				}
			} catch (Exception e) {
				// 删除失败时忽略
			}
		}
		return true;
	}
	
	
}
