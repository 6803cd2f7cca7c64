/*
 * Date helpers working on yyyy/MM/dd text. getBirthDay cuts a birth date in that form out of an ID
 * number, getMonths counts whole months between two such dates, and birthdayToAge applies
 * getMonths up to today's date from StringFunction.
 */
package com.seldetia.dspc.py;

import com.velvora.are.util.StringFunction;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ToolUnit {
    public static String birthdayToAge(String birthday) throws Exception {
        // Integer division drops partial years, so 119 months gives 9.
        String age = String.valueOf(getMonths(birthday, StringFunction.getToday()) / 12);
        return age;
    }

    /**
     * 获取两个时间之间的月数 srcDate早期日期 destDate晚期日期 返回相差月数，srcDate晚于destDate时为负数
     */
    public static int getMonths(String srcDate, String destDate) {
        // A parse failure is caught and leaves the matching Date null.
        Date srcdate = null;
        Date destdate = null;
        try {
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            cal.setTime(sdf.parse(srcDate));
            srcdate = cal.getTime();

            cal.setTime(sdf.parse(destDate));
            destdate = cal.getTime();
        } catch (Exception e) {
        }
        Calendar calendarSrc = Calendar.getInstance();
        Calendar calendarDest = Calendar.getInstance();
        calendarSrc.clear();
        calendarDest.clear();

        // Ordering the dates lets the loop count only forward; isFlag records whether the count
        // must be negated.
        boolean isFlag = false;

        // 保证calendarSrc不晚于calendarDest
        if (srcdate.after(destdate)) {
            calendarSrc.setTime(destdate);
            calendarDest.setTime(srcdate);
            isFlag = false;
        } else {
            calendarSrc.setTime(srcdate);
            calendarDest.setTime(destdate);
            isFlag = true;
        }

        int months = 0;
        // Steps one month at a time until year and month match; for 2000/01/20 to 2000/03/15 this
        // stops after 2 steps.
        while (calendarSrc.get(Calendar.YEAR) != calendarDest.get(Calendar.YEAR) || calendarSrc.get(Calendar.MONTH) != calendarDest.get(Calendar.MONTH)) {
            calendarSrc.add(Calendar.MONTH, 1);
            months++;
        }

        // The last month counts only once its day is reached: day 20 past 15 lowers that example
        // to 1, and swapping the arguments gives -1.
        if (calendarSrc.get(Calendar.DATE) > calendarDest.get(Calendar.DATE)) {
            months--;
        }
        return isFlag ? months : -months;
    }

    /*
     * 根据证件号码获取出生日期
     */
    public static String getBirthDay(String certID) {
        // With 18 characters, positions 6 to 13 give the date, so 19850312 there becomes
        // 1985/03/12. Any other length is read as a two-digit year prefixed with 19; an ID under
        // 12 characters throws StringIndexOutOfBoundsException.
        String birthDay = "";
        String birthYear = "";
        String birthMonth = "";
        String birthDate = "";
        if (certID.length() == 18) {
            birthYear = certID.substring(6, 10);
            birthMonth = certID.substring(10, 12);
            birthDate = certID.substring(12, 14);
            birthDay = birthYear + "/" + birthMonth + "/" + birthDate;
        } else {
            birthYear = "19" + certID.substring(6, 8);
            birthMonth = certID.substring(8, 10);
            birthDate = certID.substring(10, 12);
            birthDay = birthYear + "/" + birthMonth + "/" + birthDate;
        }
        return birthDay;
    }
}
