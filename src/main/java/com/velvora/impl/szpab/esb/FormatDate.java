/*
 * Formats the current time in the default time zone into the fixed date and time strings used by
 * the ESB code; each method builds its own Calendar and SimpleDateFormat, so calls share no state.
 */
package com.velvora.impl.szpab.esb;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class FormatDate {
	
	/*
	 * 功能: 返回日期和时间2012 年12 月31 日 下午 10:41:33
	 */
	public static String toFullDate(){
    	Calendar cal = new GregorianCalendar();
    	// The a pattern letter prints the locale's AM/PM marker and hh is the 12-hour clock, so
    	// 22:41:33 shows as 10:41:33 with the afternoon marker.
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy 年MM 月dd 日 a hh:mm:ss");
    	String strDate = formatter.format(cal.getTime());
    	return strDate;
    }

    /*
     * 功能: 返回日期2012 年12 月31 日
     */    
    public static String toLongDate(){
    	Calendar cal = new GregorianCalendar();
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy 年MM 月dd 日");
    	String strDate = formatter.format(cal.getTime());
    	return strDate;
    }

    /*
     * 功能: 返回日期2012-12-31
     */   
    public static String toLen10(){
    	Calendar cal = new GregorianCalendar();
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    	String strDate = formatter.format(cal.getTime());
    	return strDate;
    }
    
    /*
     * 功能: 返回日期2012/12/31
     */   
    public static String toLen10_slash(){
    	Calendar cal = new GregorianCalendar();
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
    	String strDate = formatter.format(cal.getTime());
    	return strDate;
    }

    /*
     * 功能: 返回日期2012/12/31 系统回退1天
     */ 
    public static String toLen10slash(){
    	Calendar cal = new GregorianCalendar();
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
    	int day = cal.get(Calendar.DAY_OF_MONTH);//取当前日期
        // Setting day minus one relies on the lenient Calendar to roll back across months: on
        // March 1 the day becomes 0, which normalizes to the last day of February.
        cal.set(Calendar.DAY_OF_MONTH, day-1);   //日期回退1天
    	String strDate = formatter.format(cal.getTime());
    	return strDate;
    }
        
    /*
     * 功能: 返回日期20121231
     */   
    public static String toLen8(){
    	// Eight digits with zero-padded month and day, e.g. 2013-03-05 gives 20130305.
    	Calendar cal = new GregorianCalendar();
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
    	String strDate = formatter.format(cal.getTime());
    	return strDate;
    } 
    
    /*
     * 功能: 返回日期121231
     */   
    public static String toLen6(){
    	Calendar cal = new GregorianCalendar();
    	SimpleDateFormat formatter = new SimpleDateFormat("yyMMdd");
    	String strDate = formatter.format(cal.getTime());
    	return strDate;
    }
    
    /*
     * 功能: 返回时间224133000
     */   
    public static String toTimes9(){
    	Calendar cal = new GregorianCalendar();
    	// HHmmssSSS gives 24-hour time plus milliseconds, nine digits in all;
    	// CompositeDataUtil.getReqSerialno appends it after toLen8.
    	SimpleDateFormat formatter = new SimpleDateFormat("HHmmssSSS");
    	String strDate = formatter.format(cal.getTime());
    	return strDate;
    }
    
    /*
     * 功能: 返回日期和时间2013-03-28 20:01:33
     */
    public static String toFullTimes(){
    	Calendar cal = new GregorianCalendar();
    	// Uses the 24-hour clock, unlike toFullDate.
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	String strDate = formatter.format(cal.getTime());
    	return strDate;
    }
}
