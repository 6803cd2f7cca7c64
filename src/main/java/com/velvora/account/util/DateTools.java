/*
 * Static helpers that do date arithmetic, formatting and checks, mostly on zero-padded
 * "yyyy/MM/dd" strings. getRelativeDate is the core step: the maturity, rate-change and day-count
 * methods call it, and getDays and getMonths measure the gaps between dates. Every method builds
 * its own Calendar and SimpleDateFormat, so no state is shared between calls. Several helpers
 * slice strings by fixed positions (year at 0-4, month at 5-7, day at 8-10), so their inputs must
 * already be padded to that layout. The getCurrentTime methods and getSevenWeekDates read the
 * database through a Transaction that is passed in or obtained.
 */
package com.velvora.account.util;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Every member is static, so callers use the class without creating an instance.
 */
public class DateTools {

	/**
	 * 功能：返回相对于date的intPeriod个期限单位（字符型的），比如：date=2009/01/01,strTermUnit=D,intPeriod=30将返回2009/01/31
	 */
	public static String getRelativeDate(String date, String strTermUnit, int intPeriod) throws Exception{
		// A zero period returns the input string unchanged, before the unit is checked and before
		// the date is parsed, so a null unit or a malformed date is not caught in that case.
		if(intPeriod==0 )
			return date;
		if(null==strTermUnit)
			throw new Exception("未传入期限单位不正确！");
		 Calendar myCalendar=Calendar.getInstance();
		 SimpleDateFormat bartDateFormat = new SimpleDateFormat("yyyy/MM/dd");
	     // Parsing and formatting use the same "yyyy/MM/dd" pattern, so the result keeps the
	     // caller's layout with zero padding.
	     myCalendar.setTime(bartDateFormat.parse(date));
		
		if(strTermUnit.equals("D")){
			myCalendar.add(Calendar.DATE,intPeriod);
		}else if(strTermUnit.equals("M")){
			// Calendar clamps to the last valid day, so 2020/01/31 plus one "M" gives 2020/02/29,
			// not a date in March.
			myCalendar.add(Calendar.MONTH,intPeriod);
		}else if(strTermUnit.equals("Y")){
			myCalendar.add(Calendar.YEAR,intPeriod);
		}else{
			throw new Exception("未传入期限单位不正确！");
		}
		return bartDateFormat.format(myCalendar.getTime());
		
	}
	
	/**
	 * 获取合适的到期日。到期日最大为28号
	 * @param date
	 * @param strTermUnit
	 * @param intPeriod
	 * @return
	 * @throws Exception
	 */
	public static String getMaturityDate(String date, String strTermUnit, int intPeriod) throws Exception {
		String sDueDate = getRelativeDate(date, strTermUnit, intPeriod);
		// Two-digit day strings compare the same way as numbers, so days 28 to 31 are all capped;
		// for example, 2020/01/31 plus 1 M gives 2020/02/29, which becomes 2020/02/28.
		if (sDueDate.substring(8, 10).compareTo("28") > -1) {
			sDueDate = sDueDate.substring(0, 8) + "28";
		}
		return sDueDate;
	}
	
	/**
	 * 获取合适的到期日。到期日最大为25号
	 * @param date
	 * @param strTermUnit
	 * @param intPeriod
	 * @return
	 * @throws Exception
	 */
	public static String getMaturityDatebyLF(String date, String strTermUnit, int intPeriod) throws Exception {
		String sDueDate = getRelativeDate(date, strTermUnit, intPeriod);
		// This is the same clamp as getMaturityDate, but with 25 as the ceiling; 2020/03/27
		// becomes 2020/03/25.
		if (sDueDate.substring(8, 10).compareTo("25") > -1) {
			sDueDate = sDueDate.substring(0, 8) + "25";
		}
		return sDueDate;
	}
	
	/**
	 * 功能：判断传入的日期是否为月底
	 */
	public static boolean monthEnd(String date)throws ParseException{
		// The comparison is by exact string, so the input must use the zero-padded layout:
		// "2020/2/29" parses to the month end but is formatted as "2020/02/29" and is not equal.
		if (date.equals(getEndDateOfMonth(date))) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 功能：获取传入的日期对应的月份的最后一天
	 */
	public static String getEndDateOfMonth(String date) throws ParseException{
		Calendar myCalendar=Calendar.getInstance();
		SimpleDateFormat bartDateFormat = new SimpleDateFormat("yyyy/MM/dd");
		myCalendar.setTime(bartDateFormat.parse(date));
		// getActualMaximum takes leap years into account, so February gives 28 or 29.
		myCalendar.set(Calendar.DATE, myCalendar.getActualMaximum(Calendar.DATE));
		return bartDateFormat.format(myCalendar.getTime());
	}
	
	/**
	 * 功能：获取String类型的时间，比如date=2010/01/19，返回值将为Date 类型
	 */
	public static Date getDate(String date) throws ParseException{
		Calendar myCalendar=Calendar.getInstance();
		SimpleDateFormat bartDateFormat = new SimpleDateFormat("yyyy/MM/dd");
		myCalendar.setTime(bartDateFormat.parse(date));
		return myCalendar.getTime(); 
	}
	
	/**
	 * 功能：获取String类型的时间，比如date=2010/01/20，formatter=yyyy/MM/dd，返回值将为Date 类型
	 */
	public static Date getFormatDate(String date,String formatter) throws ParseException{
		Calendar myCalendar=Calendar.getInstance();
		SimpleDateFormat bartDateFormat = new SimpleDateFormat(formatter);
		myCalendar.setTime(bartDateFormat.parse(date));
		return myCalendar.getTime(); 
	}
	
	/**
	 * 功能：获取传入的时间字段对应的标准的String类型的时间字符串
	 */
	public static String getDateTime(Date date, String formatter){
		SimpleDateFormat bartDateFormat = new SimpleDateFormat(formatter);
		return bartDateFormat.format(date);
	}
	
	/**
	 * 功能：按传入的分隔符，获取当前时间的String型的字符串，比如分隔符为空时，当前时间为2010/05/05，返回值为 20100505
	 * item1:String delimiter 传入的分隔符
	 */
	public static String getCurDateFormat(String item1) {
		// The delimiter is placed between the pattern letters, so "-" gives "2010-05-05" and an
		// empty string gives "20100505".
		SimpleDateFormat bartDateFormat = new SimpleDateFormat("yyyy"+item1+"MM"+item1+"dd");
		return bartDateFormat.format(new Date());
	}
	
	/**
	 * 功能：将分隔符为"/" 格式的时间字符串。转换为以分隔符为""格式的时间字符串。
	 * 日期格式：String date型的，比如2011/01/01,返回值为20110101.
	 */
	public static String getStringDate(String date) throws ParseException {
		// The date is sliced by position without parsing, so any single-character separator at
		// positions 4 and 7 works.
		return date.substring(0,4)+date.substring(5,7)+date.substring(8,10);
	}
	
	/**
	 * 功能：获取传入的时间为星期几。传入参数是date，返回值是date对应的星期几。
	 * 类型2：返回中文表示；类型3：返回英文表示；其他类型：返回0-6的数值。
	 */
	public static String getWeekDay(String date,String type) throws ParseException {
		String chinese[] = {"星期日","星期一","星期二","星期三","星期四","星期五","星期六"};
		String english[] = {"Sunday","Monday","Tuesday","Wednesday","Thursday","Friday","Saturday"};
		Calendar calendar = Calendar.getInstance();
        calendar.setTime(new SimpleDateFormat("yyyy/MM/dd").parse(date));
        if(type.equals("2")){
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes
            // both arrays with Sunday at 0.
            return chinese[calendar.get(Calendar.DAY_OF_WEEK)-1];
        }else if(type.equals("3")){
            return english[calendar.get(Calendar.DAY_OF_WEEK)-1];
        }else{
            // Any type other than "2" or "3" falls through to a digit string, with "0" for Sunday
            // and "6" for Saturday.
            return String.valueOf(calendar.get(Calendar.DAY_OF_WEEK)-1);
        }
	}
	
	/**
	 * 功能：返回传入的时间字符串date所在周的7天，str[0]为该周的星期日，str[1]为星期一，
	 * 依次类推，str[6]为星期六
	 */
	public static String[] getWeekDates(String date) throws ParseException {
		 String[] str= {"","","","","","",""};
		 Calendar myCalendar=Calendar.getInstance();
		 SimpleDateFormat bartDateFormat = new SimpleDateFormat("yyyy/MM/dd");
		 myCalendar.setTime(bartDateFormat.parse(date));
		 // The offset reduces to 1 - DAY_OF_WEEK, which moves back to the Sunday of the same week;
		 // a Wednesday (4) moves back 3 days, and a Sunday stays put.
		 myCalendar.add(Calendar.DATE, 7 - myCalendar.get(Calendar.DAY_OF_WEEK) - 6);
		 str[0]=bartDateFormat.format(myCalendar.getTime());
		 // After landing on Sunday, each later offset works out to exactly +1 (for example 7 - 1 -
		 // 5 on Sunday, then 7 - 2 - 4 on Monday), so the seven steps walk Sunday to Saturday one
		 // day at a time.
		 myCalendar.add(Calendar.DATE, 7 - myCalendar.get(Calendar.DAY_OF_WEEK) - 5);
		 str[1]=bartDateFormat.format(myCalendar.getTime());
		 myCalendar.add(Calendar.DATE, 7 - myCalendar.get(Calendar.DAY_OF_WEEK) - 4);
		 str[2]=bartDateFormat.format(myCalendar.getTime());
		 myCalendar.add(Calendar.DATE, 7 - myCalendar.get(Calendar.DAY_OF_WEEK) - 3);
		 str[3]=bartDateFormat.format(myCalendar.getTime());
		 myCalendar.add(Calendar.DATE, 7 - myCalendar.get(Calendar.DAY_OF_WEEK) - 2);
		 str[4]=bartDateFormat.format(myCalendar.getTime());
		 myCalendar.add(Calendar.DATE, 7 - myCalendar.get(Calendar.DAY_OF_WEEK) - 1);
		 str[5]=bartDateFormat.format(myCalendar.getTime());
		 myCalendar.add(Calendar.DATE, 7 - myCalendar.get(Calendar.DAY_OF_WEEK));
		 str[6]=bartDateFormat.format(myCalendar.getTime());
		 
		 return str;
	}
	
	/**
	 * 功能：返回输入的date月份中，每天的String格式的日期，比如：date为2019/02/15，则返回值是一个28个元素的数组，
	 * 每个元素对应2019/02/01,2019/02/02,2019/02/03,.....2019/02/28
	 */
	public static String[] getMonthsDates(String date)throws ParseException{
		Calendar myCalendar=Calendar.getInstance();
		SimpleDateFormat bartDateFormat = new SimpleDateFormat("yyyy/MM/dd");
		myCalendar.setTime(bartDateFormat.parse(date));
		// The array length is the real number of days in that month, and the day is reset to 1
		// before the loop so that element 0 is the first of the month.
		int iMonthDays=myCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		myCalendar.set(Calendar.DAY_OF_MONTH, 1);
		String[] dates=new String[iMonthDays];
		for(int n=0;n<dates.length;n++){
			dates[n]=bartDateFormat.format(myCalendar.getTime());
			myCalendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		return dates;
	}

	/**
	 * 功能：返回给定2个字符型的时间date2-date1的天数差距。比如date1=2030/01/01,date2=2030/01/10，那么将返回9
	 */
	public static int getDays(String date1, String date2) {
		// java.sql.Date.valueOf expects "yyyy-[m]m-[d]d", so the slashes are swapped for hyphens
		// first; any other layout throws IllegalArgumentException.
		Date startdate = java.sql.Date.valueOf(date1.replace('/', '-'));
		Date enddate = java.sql.Date.valueOf(date2.replace('/', '-'));
		// The millisecond difference is divided by one day and truncated toward zero, and the
		// result is negative when date2 is before date1.
		return (int) ((enddate.getTime() - startdate.getTime()) / (3600 * 24 * 1000));
	}
	
	public static void main(String[] arg) throws Exception{
		// Prints getEndDate for 2016/05/06 plus one year, two months and minus one day, written as
		// yyyyMMdd: "20170705".
		System.out.println(getEndDate("yyyy/MM/dd", "yyyyMMdd", "2016/05/06", 1, 2, -1));
	}
	
	/**
	 * 功能：返回给定的2个String的时间date1-date2 的月份差距。不足一个月按一个月计，比如date1=2010/01/10,date2=2010/01/14,返回值为1
	 */
	public static int getMonths(String date1,String date2) throws ParseException{
		
		int ilMonthsSep = 0;
		Date dateStart = getDate(date1);
		Date dateEnd = getDate(date2);
		Calendar today = Calendar.getInstance();
		Calendar DateEnd = Calendar.getInstance();
		today.clear();
		DateEnd.clear();
		int flag=1;
		// The earlier date always goes into today, so the month-stepping loop below moves forward
		// until it reaches the later date; flag records whether the result must be negated.
		if (dateStart.after(dateEnd)) {
			today.setTime(dateEnd);
			DateEnd.setTime(dateStart);
			flag=0;//如果一个日期在另一个日期后面，就反一下为正数
		} else {
			today.setTime(dateStart);
			DateEnd.setTime(dateEnd);
		}
		// Each pass adds one month until year and month both match, so the loop counts whole
		// calendar-month boundaries crossed, ignoring the day.
		while (today.get(today.YEAR) != DateEnd.get(DateEnd.YEAR)
				|| today.get(today.MONTH) != DateEnd.get(DateEnd.MONTH)) {
			today.add(today.MONTH, 1);
			ilMonthsSep = ilMonthsSep + 1;
		}
		// A partial month counts as a full one: when the earlier date's two-digit day is smaller
		// than the later one's, one is added. For example, 2010/01/31 to 2010/03/01 gives 2 with
		// no extra month, because "31" is not less than "01".
		if(flag==1 && date1.substring(8, 10).compareTo(date2.substring(8, 10))<0){
			ilMonthsSep = ilMonthsSep + 1;
		}else if(flag==0 && date2.substring(8, 10).compareTo(date1.substring(8, 10))<0){
			ilMonthsSep = ilMonthsSep + 1;
		}
		if(flag==1)
			return ilMonthsSep;
		else
			return -ilMonthsSep;
	}
	
	/**
	 * Like getMonths, but rounds the leftover days to the nearest month with a 15-day threshold
	 * instead of always rounding up.
	 */
	public static int getMonths1(String date1,String date2) throws Exception {
		
		int ilMonthsSep = 0;
		Date dateStart = getDate(date1);
		Date dateEnd = getDate(date2);
		Calendar today = Calendar.getInstance();
		Calendar DateEnd = Calendar.getInstance();
		today.clear();
		DateEnd.clear();
		int iDay,flag=1;
		if (dateStart.after(dateEnd)) {
			today.setTime(dateEnd);
			DateEnd.setTime(dateStart);
			flag=0;//如果一个日期在另一个日期后面，就反一下为正数
		} else {
			today.setTime(dateStart);
			DateEnd.setTime(dateEnd);
		}
		while (today.get(today.YEAR) != DateEnd.get(DateEnd.YEAR)
				|| today.get(today.MONTH) != DateEnd.get(DateEnd.MONTH)) {
			today.add(today.MONTH, 1);
			ilMonthsSep = ilMonthsSep + 1;
		}
		// today now sits in the same year and month as DateEnd, so this is the leftover day gap.
		// For example, 2010/01/01 to 2010/03/20 steps 2 months, then 20 - 1 = 19, which is at
		// least 15, so the result is 3.
		iDay = DateEnd.get(DateEnd.DAY_OF_MONTH)
				- today.get(today.DAY_OF_MONTH);
		if (iDay >= 15) {
			ilMonthsSep = ilMonthsSep + 1;
		}
		// When the start day is 15 or more days later in the month than the end day, the last
		// month step overshoots, so one month is taken back; 2010/01/25 to 2010/03/05 gives 2 - 1
		// = 1.
		iDay = today.get(today.DAY_OF_MONTH)
				- DateEnd.get(DateEnd.DAY_OF_MONTH);
		if (iDay >= 15) {
			ilMonthsSep = ilMonthsSep - 1;
		}
		if(flag==1)
			return ilMonthsSep;
		else
			return -ilMonthsSep;
	}

	/**
	 * 功能：规定了日期格式的时间字符串date，返回下次利率调整日
	 */
	public static String returnbaseRateChangeDate(String strDueDate,
			String strMaturity, String strRateChangeType,
			String strRateChangeCycle, String strTodayDate) throws Exception {

		// The next year, today's year-month and next month's year-month are precomputed once,
		// because several branches below reuse them.
		String strNextYear = getRelativeDate(strTodayDate, "Y", 1).substring(
				0, 4);
		String strTodayYearMonth = strTodayDate.substring(0, 7);
		String strTodayNextMonth = getRelativeDate(strTodayDate, "M", 1)
				.substring(0, 7);

		// 按日调整
		if (strRateChangeType.equals("1")) {
			return getRelativeDate(strTodayDate, "D", 1);
			// 下年初调整
		} else if (strRateChangeType.equals("2")) {
			return strNextYear + "/01/01";
			// 按年调整
		} else if (strRateChangeType.equals("3")) {
			if (strRateChangeCycle.equals("1")) {
				// The candidate date is this year, with the month taken from strDueDate and the
				// day taken from strMaturity. If that has already passed today, the same month and
				// day in the next year is used.
				String sDate = strTodayDate.substring(0, 4) + "/"
						+ strDueDate.substring(5, 7) + "/"
						+ strMaturity.substring(8, 10);
				if (sDate.compareTo(strTodayDate) < 0) {
					return strNextYear + "/" + strDueDate.substring(5, 7) + "/"
							+ strMaturity.substring(8, 10);
				} else {
					return sDate;
				}
			} else if (strRateChangeCycle.equals("2")) {
				String sDate = strTodayDate.substring(0, 4) + "/"
						+ strDueDate.substring(5, 7) + "/"
						+ strMaturity.substring(8, 10);
				if (sDate.compareTo(strTodayDate) < 0) {
					return strNextYear + "/" + strDueDate.substring(5, 7) + "/"
							+ strMaturity.substring(8, 10);
				} else {
					return sDate;
				}
			} else if (strRateChangeCycle.equals("7")) {
				// For cycle "7" the month and day both come from strDueDate.
				String sDate = strTodayDate.substring(0, 4) + "/"
						+ strDueDate.substring(5, 10);
				if (sDate.compareTo(strTodayDate) < 0) {
					return strNextYear + "/" + strDueDate.substring(5, 10);
				} else {
					return sDate;
				}
			} else {
				String sDate = strTodayDate.substring(0, 4) + "/"
						+ strDueDate.substring(5, 7) + "/"
						+ strMaturity.substring(8, 10);
				if (sDate.compareTo(strTodayDate) < 0) {
					return strNextYear + "/" + strDueDate.substring(5, 7) + "/"
							+ strMaturity.substring(8, 10);
				} else {
					return sDate;
				}
			}
			// 按月调整
		} else if (strRateChangeType.equals("4")) {
			if (strRateChangeCycle.equals("1"))
			{
				return strMaturity;
			} else if (strRateChangeCycle.equals("2")) {
				// For cycle "2", the maturity date is returned if it falls in today's month;
				// otherwise the maturity's day is carried into next month.
				if (strMaturity.substring(0, 7).equals(strTodayYearMonth)) {
					return strMaturity;
				} else {
					return strTodayNextMonth
							+ strMaturity.subSequence(7, 10).toString();
				}
			} else if (strRateChangeCycle.equals("7")) {

				// This counts the days from maturity to the first of next month and rounds up to
				// whole 14-day blocks, clamped at zero. For maturity 2020/01/10 and today
				// 2020/01/20: 22 days becomes 2 blocks, so the result is 28 days later,
				// 2020/02/07.
				int iDays = (int) Math.ceil(DateTools.getDays(strMaturity,
						strTodayNextMonth + "/01") / 14.0);
				if (iDays < 0)
					iDays = 0;
				return DateTools.getRelativeDate(strMaturity, "D", iDays * 14);
			} else {
				return strTodayNextMonth
						+ strMaturity.subSequence(7, 10).toString();
			}
			// 按季调整
		} else if (strRateChangeType.equals("5")) {
			if (strRateChangeCycle.equals("1"))
			{
				// The month gap from strDueDate to today is rounded up to whole quarters and added
				// to strMaturity, keeping the maturity's own day. If that still lands before
				// today, one more quarter is added.
				int iMonths = (int) Math.ceil(DateTools.getMonths(strDueDate,
						strTodayDate) / 3.0);
				String sDate = getRelativeDate(strMaturity, "M", (iMonths) * 3)
						.substring(0, 8)
						+ strMaturity.substring(8, 10);
				if (sDate.compareTo(strTodayDate) < 0) {
					sDate = getRelativeDate(sDate, "M", 3);
				}
				return sDate;
			} else if (strRateChangeCycle.equals("2")) {
				return strMaturity;
			} else if (strRateChangeCycle.equals("7")) {
				// This uses the same 14-day block rounding as the monthly cycle "7", but measures
				// up to the first of the month three months after today.
				return getRelativeDate(
						strMaturity,
						"D",
						(int) Math.ceil(DateTools.getDays(
								strMaturity,
								getRelativeDate(strTodayDate, "M", 3)
										.substring(0, 7) + "/01") / 14.0) * 14);
			} else {
				return getRelativeDate(strMaturity, "M", 3).substring(0, 8)
						+ strMaturity.substring(8, 10);
			}
			// 历次
		} else if (strRateChangeType.equals("6")) {
			return strMaturity;
			// 按半年调整
		} else if (strRateChangeType.equals("8")) {
			if (strRateChangeCycle.equals("1")
					|| strRateChangeCycle.equals("2")) {
				// The half-year cycle uses the same method as the quarterly one with 6 months, but
				// it steps from strDueDate while still keeping strMaturity's day.
				int iMonths = (int) Math.ceil(DateTools.getMonths(strDueDate,
						strTodayDate) / 6.0);
				String sDate = getRelativeDate(strDueDate, "M", (iMonths) * 6)
						.substring(0, 8)
						+ strMaturity.substring(8, 10);
				if (sDate.compareTo(strTodayDate) < 0) {
					sDate = getRelativeDate(sDate, "M", 6);
				}
				return sDate;
			} else if (strRateChangeCycle.equals("7")) {
				return getRelativeDate(
						strMaturity,
						"D",
						(int) Math.ceil(DateTools.getDays(
								strMaturity,
								getRelativeDate(strTodayDate, "M", 6)
										.substring(0, 7) + "/01") / 14.0) * 14);
			} else {
				// The fallback takes the year-month six months after today and the day of
				// strMaturity.
				return getRelativeDate(strTodayDate, "M", 6).substring(0, 8)
						+ strMaturity.substring(8, 10);
			}
		} else {
			// Any rate change type other than 1 to 6 or 8 is rejected here; type "7" is not
			// handled above.
			throw new Exception("计算利率调整时间时，传入参数出错！");
		}
	}
	
	/**
	 * 功能：将20100101这种格式的时间转换为2010/01/01的形式
	 */
	public static String turnEsbDate(String date){
		// Any input that is null, empty or not exactly 8 characters gives an empty string rather
		// than an exception.
		if(date!=null&&!"".equals(date)&&date.length()==8){
			return date.substring(0,4)+"/"+date.substring(4,6)+"/"+date.substring(6,8);
		}else{
			return "";
		}		
	}
	
	/**
	 * 功能：将20100101120102这种格式的时间转换为2010/01/01 12:01:02的格式
	 */
	public static String turnEsbtime(String time){
		if(time!=null&&!"".equals(time)){
			if(time.length()==14){
				return time.substring(0,4)+"/"+time.substring(4,6)+"/"+time.substring(6,8)+" "+
				time.substring(8, 10)+":"+time.substring(10,12)+":"+time.substring(12,14);
			}else if(time.length()==8){
				// An 8-character value is treated as a date only and delegated, so no time part is
				// appended.
				return turnEsbDate(time);
			}else{
				return "";
			}				
		}else{
			return "";
		}		
	}
	
	/**
	 * 功能 计算到期日用
	 * @param strDueDate 起息日
	 * @param iMonths 月
	 * @return 到期日
	 * @throws Exception
	 */
	public static String getSZGMaturityDate(String strDueDate, int iMonths) throws Exception 
	{
		String strMaturity = "";
		// The plain month offset is used only to measure the term in days; the returned date is
		// built from strDueDate in 14-day steps.
		strMaturity = getRelativeDate(strDueDate, "M", iMonths);
		// 计算不整数期 天数 模 14天
		
		int iDays = (int) Math.ceil(DateTools.getDays(strDueDate,strMaturity) / 14.0);
		// 计算到期日  起息日按14天单位累加
		return DateTools.getRelativeDate(strDueDate, "D", iDays * 14);
		
	}
	
	/**
	 * 功能 返回时间分钟字符串，其中iPeriod为往后的分钟数
	 * @Exception：DateTools.getRelativeTime("2016/06/23 20:17:00",1)=2016/06/23 20:18:00
	 */
	public static String getRelativeTime(String startTime, int iPeriod) throws Exception {
		Calendar myCalendar = Calendar.getInstance();
		SimpleDateFormat bartDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		myCalendar.setTime(bartDateFormat.parse(startTime));

		// A negative iPeriod moves back in time, and Calendar carries the change over hours and
		// days.
		myCalendar.add(Calendar.MINUTE, iPeriod);
		return bartDateFormat.format(myCalendar.getTime());
	}
	/**
	 * 
	 * @Purpose:取得年龄
	 * @Exception：DateTools.getYeayAge("2000/01/01", "2008/02/01") = 8
	 */
	public static String getYeayAge(String strFormerDate, String strLaterDate) throws Exception {
		String strFromerYear, strFormerMonth, strFormerDay;
		String strLaterYear, strLaterMonth, strLaterDay;
		strFromerYear = strFormerDate.substring(0, 4);
		strFormerMonth = strFormerDate.substring(5, 7);
		strFormerDay = strFormerDate.substring(8, 10);
		strLaterYear = strLaterDate.substring(0, 4);
		strLaterMonth = strLaterDate.substring(5, 7);
		strLaterDay = strLaterDate.substring(8, 10);
		int iYear =0, iMonth, iDay,iAge=0;
		iYear = DataConvert.toInt(strLaterYear) - DataConvert.toInt(strFromerYear);
		iMonth = DataConvert.toInt(strLaterMonth) - DataConvert.toInt(strFormerMonth);
		iDay = DataConvert.toInt(strLaterDay) - DataConvert.toInt(strFormerDay);	

		// A later date in the same year or an earlier year gives age 0, even if months have
		// passed.
		if (iYear <= 0) 
		{
			iAge = 0;
		} 
		else 
		{
			iAge = iYear;

			// The birthday has not yet been reached this year, so one is taken off: 2000/05/10 to
			// 2008/05/09 gives 8 - 1 = 7.
			if (iMonth == 0 && iDay < 0) {
				iAge--;
			}
			if (iMonth < 0) {
				iAge--;
			}
		}
		return String.valueOf(iAge);
	}
	
	/**
	 * 
	 * @Purpose:取得所处的年数(从1开始计)
	 * @Exception：DateTools.getYeay("2000/01/01", "2008/02/01") = 9
	 */
	public static String getYeay(String strFormerDate, String strLaterDate) throws Exception {
		String strFromerYear, strFormerMonth, strFormerDay;
		String strLaterYear, strLaterMonth, strLaterDay;
		strFromerYear = strFormerDate.substring(0, 4);
		strFormerMonth = strFormerDate.substring(5, 7);
		strFormerDay = strFormerDate.substring(8, 10);
		strLaterYear = strLaterDate.substring(0, 4);
		strLaterMonth = strLaterDate.substring(5, 7);
		strLaterDay = strLaterDate.substring(8, 10);
		int iYear =0, iMonth, iDay,iAge=0;
		iYear = DataConvert.toInt(strLaterYear) - DataConvert.toInt(strFromerYear);
		iMonth = DataConvert.toInt(strLaterMonth) - DataConvert.toInt(strFormerMonth);
		iDay = DataConvert.toInt(strLaterDay) - DataConvert.toInt(strFormerDay);	

		// 当前年减起始年+1
		if (iYear < 0) 
		{
			iAge = 0;
		} 
		else if(iYear==0) 
		{
			// Within the same calendar year, a later date that is on or after the start month and
			// day is in year 1; an earlier one leaves 0.
			if (iMonth > 0) 
				iAge = iYear+1;
			if (iMonth == 0) {
				if (iDay > 0) {
					iAge = iYear+1;
				}
				if (iDay == 0) {
					iAge = iYear+1;
				}
			}
		}
		else
		{
			iAge = iYear;
			if (iMonth > 0) 
				iAge = iYear+1;
			if (iMonth == 0 && iDay >= 0) {
					iAge = iYear+1;
			}
		}
		return String.valueOf(iAge);
	}
	
	
	/**
	 * 功能：返回当前的时间字符串，精确到分
	 */
	public static String getTimeNow() throws Exception {
		
		Calendar calendar = Calendar.getInstance();
		
		
		// The fields are not zero padded, so 09:05 is written as "9:5".
		String nowString = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)) + ":" +    
	       String.valueOf(calendar.get(Calendar.MINUTE));  
		
		return nowString;
	}	

	/**
	 * 功能：返回当前的时间字符串，精确到秒
	 */
	public static String getNow() throws Exception {
		Calendar calendar = Calendar.getInstance();
		// As with getTimeNow, each field has no zero padding, so 14:03:07 is written as "14:3:7".
		String nowString = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + 
		   String.valueOf(calendar.get(Calendar.MINUTE)) + ":" + 
		   String.valueOf(calendar.get(Calendar.SECOND));	
		return nowString;
	}
	
	/**
	 * 功能：将含有年、月、日、"."、"-"的时间字符串转换为以"/"分隔日期、以空格分隔时间的格式
	 * @param date String型的字符
	 * @return
	 */
	public static String turnICRYearAndMonthtime(String date){
		String str="";
		if(date==null||"".equals(date)){
			str= "";
		}else{
			str = date;
			str = str.replace("年", "/");
			str = str.replace("月", "/");
			str = str.replace("日", "");
			str = str.replace(".", "/");
			// A hyphen becomes a space, so a value such as "2010.01.01-12:00" becomes "2010/01/01
			// 12:00".
			str = str.replace("-", " ");
		}
		return str;
	}
	/**
	 * 功能：将20100101120102这种格式的时间转换为2010/01/01 12:01:02的格式
	 * @param time String型的字符
	 * @return
	 */
	public static String turnICRtime(String time){
		if(time!=null&&!"".equals(time)){
			if(time.length()==14){
				return time.substring(0,4)+"/"+time.substring(4,6)+"/"+time.substring(6,8)+" "+
				time.substring(8, 10)+":"+time.substring(10,12)+":"+time.substring(12,14);
			}else if(time.length()==8){
				return turnEsbDate(time);
			}else if(time.length()==11){
				// An 11-character value is read by position, with its separators at positions 4
				// and 7, and only the date part is kept.
				return time.substring(0,4)+"/"+time.substring(5,7)+"/"+time.substring(8, 10);
			}else{
				return "";
			}			
		}else{
			return "";
		}		
	}
	/**
	 * 功能：将2010年01月这种格式的时间转换为2010/01的格式
	 * @param date String型的字符
	 * @return
	 */
	public static String turnICRYeartime(String date){
		String str="";
		if(date==null||"".equals(date)){
			str= "";
		}else{
			str = date;
			str = str.replace("年", "/");
			// For example, "2010年01月" becomes "2010/01"; null and empty give an empty string.
			str = str.replace("月", "");
		}
		return str;
	}
	
	/**
	 * 校验日期是否为合法的yyyy/MM/dd格式
	 */
	public static boolean checkImportDate(String strdate){
		// The pattern accepts only four-digit years starting with 2 and checks the day range per
		// month. February 29 is matched only by the separate leap-year branch.
		Pattern p_ymd = Pattern.compile("((2[0-9]{2}[1-9]|2[0-9]{1}[1-9][0-9]{1}|2[1-9][0-9]{2})\\/(((0[13578]|1[02])\\/(0[1-9]|[12][0-9]|3[01]))|"
	               +"((0[469]|11)\\/(0[1-9]|[12][0-9]|30))|(02\\/(0[1-9]|[1][0-9]|2[0-8]))))|(((2[0-9]{1})(0[48]|[2468][048]|[13579][26])" 
	               +"|((0[48]|[2468][048]|[3579][26])00))\\/02\\/29)");
		if(p_ymd.matcher(strdate).matches() ){ 
			return true;
		} else
			return false;
	}
	
	/**
	 * 获取起始日期加上指定年数、月数、天数后的日期
	 * @param strFormat - 起始日期的日期格式。如：yyyy-MM-dd
	 * @param strOutputFormat - 返回日期的格式，为空时与strFormat相同
	 * @param strStratDate - 起始日期
	 * @param iAddYears - 添加的年数
	 * @param iAddMonths - 添加的月数
	 * @param iAddDays - 添加的天数
	 * @return 结束日期
	 * @throws ParseException
	 */
	public static String getEndDate(String strFormat,String strOutputFormat,String strStratDate,int iAddYears,int iAddMonths,int iAddDays) throws ParseException{
		
		// Only an empty output format falls back to the input format; a null output format is
		// passed to SimpleDateFormat as is.
		if("".equals(strOutputFormat))
			strOutputFormat=strFormat;
		Calendar myCalendar	= Calendar.getInstance();
		SimpleDateFormat simpleFormat = new SimpleDateFormat(strFormat);
		SimpleDateFormat outputFormat = new SimpleDateFormat(strOutputFormat);
		myCalendar.setTime(simpleFormat.parse(strStratDate));
		// Years are added first, then months, then days, and each step clamps separately, so
		// 2016/02/29 plus one year first becomes 2017/02/28.
		myCalendar.add(Calendar.YEAR, iAddYears);
		myCalendar.add(Calendar.MONTH, iAddMonths);
		myCalendar.add(Calendar.DAY_OF_MONTH, iAddDays);
		
		return outputFormat.format(myCalendar.getTime());
	}
	
	/**
	 * 获得时间戳的unid部分
	 * @return 当前时间的unid
	 */
	public static String getTimeUUID(){
		Calendar myCalendar	= Calendar.getInstance();
		// The result is a 17-digit timestamp down to the millisecond.
		SimpleDateFormat bartDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		return bartDateFormat.format(myCalendar.getTime());
	}
	
	/**
	 * 功能    按期限类型计算天数
	 * @param termType 期限类型：01-按天；02-按月（每月30天）；04-按"前/后"取值；03-按"还款日-天数"计算
	 * @param term 期限值
	 * @param calUnit 以@分隔的取值列表
	 * @param dueformat 在calUnit中查找的值
	 * @param baseDate 起始日期
	 * @return 天数
	 */
	public static int getCompDays(String termType,String term,String calUnit,String dueformat,String baseDate) throws Exception{
		if("01".equals(termType)){
			return Integer.parseInt(term);
		}else if("02".equals(termType)){
			return Integer.parseInt(term)*30;
		}else if("04".equals(termType)){
			// calUnit is searched with "@" on both sides of dueformat so that only whole entries
			// match. On a hit the number before "/" in term is used; otherwise the number after it
			// is used.
			if(calUnit.indexOf("@"+dueformat+"@")>-1){
				return Integer.parseInt(term.substring(0,term.indexOf("/")));
			}else{
				return Integer.parseInt(term.substring(term.indexOf("/")+1));
			}
		}else if("03".equals(termType)){
			// term has the form "day-count". For example, term "15-10" with base 2020/01/01 gives
			// 2020/01/11; since "11" is before "15", the result is the days to 2020/01/15, which
			// is 14.
			String dueday = term.substring(0,term.indexOf("-"));
			String days = term.substring(term.indexOf("-")+1);
			String date = getRelativeDate(baseDate,"D",Integer.parseInt(days));
			if(date.endsWith(dueday)){
				return Integer.parseInt(days);
			}else if(date.substring(8).compareTo(dueday)<0){
				return getDays(baseDate,date.substring(0, 8)+dueday);
			}else{
				// When the offset date has already passed the repayment day in its month, the
				// repayment day in the following month is used.
				String date0 = getRelativeDate(date,"M",1);
				return getDays(baseDate,date0.substring(0, 8)+dueday);
			}
		}else{
			// An unknown term type yields 0 days rather than an error.
			return 0;
		}
	}
	
	/**
	 * 获取当前系统时间
	 * @return String 
	 */
	public static String getCurrentOSTime(){
		SimpleDateFormat bartDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		return bartDateFormat.format(new Date());
	}
	/**
	 * 获取当前系统时间
	 * @return String 
	 */
	public static String getCurrentOSSTime(){
		SimpleDateFormat bartDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
		return bartDateFormat.format(new Date());
	}
	
	/**
	 * 获取当前系统日期
	 * @return String
	 */
	public static String getCurrentOSDay(){
		SimpleDateFormat bartDateFormat = new SimpleDateFormat("yyyy/MM/dd");
		return bartDateFormat.format(new Date());
	}
	
	/** 
	 * 获取业务系统当前时间
	 * @return String 
	 */
	public static String getCurrentTime(){
		SimpleDateFormat sdf_time = new SimpleDateFormat("HH:mm:ss");
		String returnValue = "";
		Transaction Sqlca = null; 
		try {
			// Here the method opens its own Transaction and closes its connection afterwards,
			// unlike the overload that receives one from the caller.
			Sqlca = StringTools.getSqlca();
			returnValue = DataConvert.toString(Sqlca.getString("select ps.curdeductdate from ploan_setup ps "));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(Sqlca!=null)
			try {Sqlca.conn.close();} catch (SQLException e) {e.printStackTrace();}
		// If the query fails, the date stays empty and the result starts with a space before the
		// clock time; only the time of day comes from the local clock.
		return returnValue+" "+sdf_time.format(new Date());
	}
	/** 
	 * 获取业务系统当前时间
	 * @return String 
	 */
	public static String getCurrentTime(Transaction Sqlca){
		SimpleDateFormat sdf_time = new SimpleDateFormat("HH:mm:ss");
		String returnValue = "";
		try {
			// The caller owns this Transaction, and it is left open for further use.
			returnValue = DataConvert.toString(Sqlca.getString("select ps.curdeductdate from ploan_setup ps "));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue+" "+sdf_time.format(new Date());
	}
	
	/**
	 * 校验退休年龄
	 * @return boolean 
	 */
	public static boolean checkRetireAge(String birthday) throws ParseException{
		int iMinAge = 20;
		int iMaxAge = 56;
		Calendar minCal	= Calendar.getInstance();
		Calendar maxCal	= Calendar.getInstance();
		SimpleDateFormat bartDateFormat = new SimpleDateFormat("yyyy/MM/dd");
		minCal.setTime(bartDateFormat.parse(birthday));
		maxCal.setTime(bartDateFormat.parse(birthday));
		minCal.add(Calendar.YEAR, iMinAge);
		maxCal.add(Calendar.YEAR, iMaxAge);
		// The check is true only when the date 20 years after the birthday has passed and the date
		// 56 years after it has not, so both ages are exclusive bounds.
		if(minCal.getTime().before(new Date())&&maxCal.getTime().after(new Date())){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 校验 操作时间 是否在 isToDay天内
	 * @return boolean 
	 */
	public static boolean checkInFewDays(String datetime,int isToDay) throws ParseException{
		Calendar myCalendar	= Calendar.getInstance();
		SimpleDateFormat bartDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		myCalendar.setTime(bartDateFormat.parse(datetime));
		myCalendar.add(Calendar.DATE, isToDay);
		// The datetime is moved forward by isToDay days; the check is true unless that moment is
		// already before now.
		if(myCalendar.getTime().before(new Date())){
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * 根据当前时间,查询下七个工作日的时间段
	 * @return String[][] 
	 */
	public static String[][] getSevenWeekDates(String date,Transaction Sqlca) throws Exception {
		String[][] dates = new String[7][2];
		// The date is changed to hyphen form to match how the SQL compares curdate, and single
		// quotes are doubled because the value is placed inside a quoted literal.
		date = date.replace("/", "-");
		// 转义单引号，防止SQL注入
		date = date.replace("'", "''");
		// The query keeps only working days (workflag '1') from the date onward. Each row maps
		// week codes 1 to 6 to a day name and anything else to Saturday's name, and rownum below 8
		// caps the result at seven rows.
		ASResultSet rs = Sqlca.getASResultSet("select " +
				"(replace (wr.curdate,'-','/')) as curdate, " +
				"(case " +
				"when wr.week = '1' then '星期天' " +
				"when wr.week = '2' then '星期一' " +
				"when wr.week = '3' then '星期二' " +
				"when wr.week = '4' then '星期三' " +
				"when wr.week = '5' then '星期四' " +
				"when wr.week = '6' then '星期五' " +
				" else '星期六' " +
				" end) as week " +
				" from work_register wr where wr.curdate >= '"+date+"' " +
				" and wr.workflag = '1' " +
				"  and rownum < 8 ");
		int i = 0;
		// Rows fill the fixed 7x2 array in order, and any rows not returned stay null.
		while(rs.next()){
			dates[i][0] = DataConvert.toString(rs.getString(1));
			dates[i][1] = DataConvert.toString(rs.getString(2));
			i++;
		}
		// This prints the first date to standard output, or "null" when no row came back.
		System.out.println(dates[0][0]);
		return dates;
	}
}
