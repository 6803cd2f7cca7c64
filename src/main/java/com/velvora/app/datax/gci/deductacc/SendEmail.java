/*
 * Mails a notice that the batch for the day before the business date has finished, and provides a
 * helper that shifts a yyyy/MM/dd date by a number of days. The unit returns 1 when skipped or
 * sent, and 2 if any step fails. A failure here is only logged; no alert mail is sent.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.app.datax.gci.CommonExecuteUnit;
import com.velvora.app.lending.bizlets.MailSender;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class SendEmail extends CommonExecuteUnit{

    /**
     * 
     * execute:发送批量结束提示邮件. <br/> 
     */
    @Override
    public int execute()
    {
        try
        {
            //判断是否跳过操作---普通判断
            if (super.init().equalsIgnoreCase("skip")){
                return 1;
            }
            // The business date must be in yyyy/MM/dd form, or getBeforeAfterDate throws and the
            // unit ends with status 2.
            logger.info("开始发送批量结束邮件......");

            //************************设置发送邮件参数**************************

            //获取前日
            String datePre = getBeforeAfterDate(SystemConfig.getBusinessDate(connection), -1);
            HashMap<String, String> map = new HashMap<String, String>();
            //发送邮件的内容
            String content = "您好：【" + datePre + "】批量已经正常结束，请知悉！";
            //发送邮件的标题
            map.put("Subject", "【批量提醒】批量结束提醒邮件");
            map.put("Description", content);
            //收件人
            map.put("ToAddress", "batch-notice@mail.example");
            //** *********************************************************************

            new MailSender(map).mailSend();

            logger.info("发送批量结束邮件完成！");
            unitStatus = 1;
            clearResource();
        } catch (Exception e) {
            logger.error(e);
            e.printStackTrace();
            unitStatus = 2;
            clearResource();
        }
        return unitStatus;
    }
    /**
	 * 获取前一天或后一天日期.<br/>
	 * @param curDate:当前日期
	 * @param beforeAfter：前一日或后一日
	 */
	public static String getBeforeAfterDate(String curDate,int beforeAfter) {
		
		// With setLenient(false) below, parsing rejects values such as month 13 instead of rolling
		// them over, and throws the RuntimeException.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
		Date curd = null;
		try {
			dateFormat.setLenient(false);
			curd = new Date(dateFormat.parse(curDate).getTime());
		} catch (ParseException e) {
			throw new RuntimeException("日期转换错误");
		}
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(curd);
		int y = calendar.get(Calendar.YEAR);
		int m = calendar.get(Calendar.MONTH);
		// The shifted day may fall outside the month. The calendar is lenient by default and
		// normalizes it, so day 1 with -1 becomes day 0, which turns into the last day of the
		// previous month (and of the previous year in January).
		int d = calendar.get(Calendar.DAY_OF_MONTH)+beforeAfter;
		calendar.set(Calendar.YEAR, y);
		calendar.set(Calendar.MONTH, m);
		calendar.set(Calendar.DAY_OF_MONTH, d);
		
		return dateFormat.format(new Date(calendar.
				getTimeInMillis()));
	}
}
