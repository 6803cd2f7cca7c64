/*
 * Sends a daily reconciliation mail comparing deducted amounts with ledger bookings for the day
 * before the current deduction date. runOTC shifts CurdeductDate back one day with
 * getBeforeAfterDate and totals successful batch and manual deductions from TPOS_DEDUCT. It then
 * lists ledger postings and manual bookings per branch as rows of an HTML table. The two
 * per-branch totals are summed while the rows are appended, and the status cell reads 正常 or 异常
 * depending on whether ledger postings equal deductions plus manual bookings. The finished HTML
 * goes out through MailSender with a fixed subject.
 */
package com.seldetia.app.Report;

import com.velvora.account.util.NumberTools;
import com.velvora.app.TimerTask.TimerOTC;
import com.velvora.app.TimerTask.database.DataBase;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * 构造扣款对账表格 定时向邮箱发送邮件类
 */
public class FinacleDeductAccountCheck extends TimerOTC {

    /**
     * sMailAddress is the recipient address, trimmed before use.
     */
    @Override
    public String runOTC(String sMailAddress, String xmlFilePath) throws Exception {

        // The connection is opened before the outer try, whose finally closes it; failures while
        // reading or shifting the date sit outside the inner catch and reach the caller after the
        // close.
        DataBase db = new DataBase();
        Connection conn = db.getConnection();
        try {
        Transaction Sqlca = new Transaction(conn);
        //获取发送日期
        String paydate = Sqlca.getString("select CurdeductDate from PLOAN_SETUP");
        paydate = getBeforeAfterDate(paydate, -1);
        // Any exception from here on, including a failed mail send, is only printed, and the
        // method still returns "".
        try {
            HashMap<String, String> hm = new HashMap<String, String>();

            //总金额 = 直接扣款+银联手工扣款
            double bankAmt = DataConvert.toDouble((Sqlca.getString("select  sum(Amt) from TPOS_DEDUCT where " +
                    "inputdate = '" + paydate + "' and led_status = '1' and deduct_type = 'Batch'")));
            // Only hand rows are divided by 100 in SQL, batch rows are summed as stored; both
            // queries count only led_status '1' rows on the shifted date, and the combined figure
            // below is rounded to two decimals.
            double bankSgAmt = DataConvert.toDouble((Sqlca.getString("select  sum(Amt)/100 from TPOS_DEDUCT where " +
                    "inputdate = '" + paydate + "' and led_status = '1' and deduct_type = 'Hand'")));
            //直接扣款金额,总联扣金额
            String dieKKamt = DataConvert.toString(NumberTools.round(bankAmt + bankSgAmt, 2));
            //记账合计信息
            String jzAmt = "select sum(ld.DebitAmt) as DebitAmt, getorgname(ld.orgid) as OrgName from ledger_detail ld,business_putout bp " +
                    "where ld.occurdate = '" + paydate + "'  and ld.transid = '240101' and bp.serialno = ld.putoutno and " +
                    "bp.authorizeddebitchannels  = 'YLWL' group by getorgname(ld.orgid)";
            //手工记账合计信息
            String sgAmt = "select sum(bb.actualoverduecorp + bb.actualinte + bb.actualinnerinte + bb.actualinnerintefine + " +
                    "bb.actualoutintefine + bb.actualpayamount1) as AMT, getorgname(bp.operateorgid) as OrgName from back_bill bb, business_putout bp " +
                    "where billtype = '20' and bb.putoutno = bp.serialno and billstatus = '1' and accdate = '" + paydate + "' " +
                    "and accuser is not null and bp.authorizeddebitchannels = 'YLWL' group by getorgname(bp.operateorgid)";
            StringBuffer mailInfo = new StringBuffer();
            // The two flags stay true until their query yields a row; a flag still true at the end
            // adds a single row of dashes so the section is never empty.
            boolean jzBoolean = true;
            boolean sgBoolean = true;
            //手工记账合计总额
            double sgAmtBig = 0.0;
            //记账合计总额
            double jzAmtBig = 0.0;
            //对账状态
            String result = "正常";
            String html = "<html xmlns=\"http://www.w3.org/1999/xhtml\">" +
                    "<head>" +
                    "<body><table width=\"612\" height=\"86\" border=\"1\">" +
                    "<tr>" +
                    "<td width=\"150\" height=\"23\"><div align=\"center\">记账日期</div></td>" +
                    "<td width=\"129\"><div align=\"center\">" + paydate + "</div></td>" +
                    "<td width=\"137\"><div align=\"center\">扣款成功总额（元）</div></td>" +
                    "<td width=\"168\"><div align=\"center\">" + DataConvert.toMoney(dieKKamt) + "</div></td>" +
                    "</tr>" +
                    "<tr>" +
                    "<td height=\"26\" colspan=\"4\">" +
                    "<div align=\"center\">记账汇总信息</div></td>" +
                    "</tr>" +
                    "<tr>" +
                    "<td height=\"26\" colspan=\"2\">" +
                    "<div align=\"center\">所属分公司</div></td>" +
                    "<td colspan=\"2\">" +
                    "<div align=\"center\">发生额（元）</div></td>" +
                    "</tr>";
            ASResultSet asr = Sqlca.getASResultSet(jzAmt);
            while (asr.next()) {
                jzBoolean = false;
                // Rounding after each addition keeps the running total at cent precision; this
                // total feeds only the status check and is not shown in the mail.
                jzAmtBig = NumberTools.round(jzAmtBig + DataConvert.toDouble(asr.getString("DebitAmt")), 2);
                mailInfo.append("<tr><td height=\"27\" colspan=\"2\"><div align=\"center\">" + DataConvert.toString(asr.getString("OrgName")) + "</div></td>" +
                        "<td colspan=\"2\"><div align=\"center\">" + DataConvert.toMoney(asr.getString("DebitAmt")) + "</div></td></tr>");
            }
            asr.close();
            if (jzBoolean) {
                mailInfo.append("<tr>" +
                        "<td height=\"27\" colspan=\"2\">" +
                        "<div align=\"center\">-</div></td>" +
                        "<td colspan=\"2\"><div align=\"center\">-</div></td>" +
                        "</tr>");
            }
            mailInfo.append("<tr>" +
                    "<td height=\"26\" colspan=\"4\">" +
                    "<div align=\"center\">手工记账信息</div></td>" +
                    "</tr>" +
                    "<tr>" +
                    "<td height=\"26\" colspan=\"2\">" +
                    "<div align=\"center\">所属分公司</div></td>" +
                    "<td colspan=\"2\">" +
                    "<div align=\"center\">发生额（元）</div></td>" +
                    "</tr>");
            ASResultSet asr1 = Sqlca.getASResultSet(sgAmt);
            while (asr1.next()) {
                sgBoolean = false;
                // Same accumulation for manual bookings; unlike the ledger total, this one is
                // printed in the closing row.
                sgAmtBig = NumberTools.round(sgAmtBig + DataConvert.toDouble(asr1.getString("AMT")), 2);
                mailInfo.append("<tr><td height=\"27\" colspan=\"2\"><div align=\"center\">" + DataConvert.toString(asr1.getString("OrgName")) + "</div></td>" +
                        "<td colspan=\"2\"><div align=\"center\">" + DataConvert.toMoney(asr1.getString("AMT")) + "</div></td></tr>");
            }
            asr1.close();
            if (sgBoolean) {
                mailInfo.append("<tr>" +
                        "<td height=\"27\" colspan=\"2\">" +
                        "<div align=\"center\">-</div></td>" +
                        "<td colspan=\"2\"><div align=\"center\">-</div></td>" +
                        "</tr>");
            }
            //记账汇总和 手工记账合计是否等于
            if (NumberTools.round(jzAmtBig - (DataConvert.toDouble(dieKKamt) + sgAmtBig), 2) != 0) {
                // Status is 异常 on any nonzero difference at cent precision. Example: ledger total 300.00, deducted
                // 250.00, manual 50.00 gives 0 and stays 正常.
                result = "异常";
            }
            html = html + mailInfo.toString() + "<tr>" +
                    "<td width=\"150\" height=\"23\"><div align=\"center\">手工记账总额</div></td>" +
                    "<td width=\"129\"><div align=\"center\">" + sgAmtBig + "</div></td>" +
                    "<td width=\"137\"><div align=\"center\">对账状态</div></td>" +
                    "<td width=\"168\"><div align=\"center\">" + result + "</div></td>" +
                    "</tr>" +
                    "</table>" +
                    "</body>" +
                    "</html>";
            hm.put("Subject", "【财务对账邮件】扣款对账明细");
            hm.put("Description", html);
            // A null address throws here and is caught by the inner catch, so no mail is sent.
            hm.put("ToAddress", sMailAddress.trim());
            MailSender mailsender = new MailSender(hm);
            mailsender.mailSend();
        } catch (Exception e) {
            e.printStackTrace();
        }
        } finally {
            db.close();
        }
        return "";
    }


    /**
     * Shifts a yyyy/MM/dd date by a number of days, negative for earlier, and returns it in the
     * same format. Parsing is strict, so text such as month 13 fails and is rethrown as a
     * RuntimeException with a fixed message.
     */
    public static String getBeforeAfterDate(String strdate, int before) {
        String c = null;
        Date date = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        try {
            sdf.setLenient(false);
            date = new java.sql.Date(sdf.parse(strdate).getTime());
        } catch (ParseException e) {
            throw new RuntimeException("日期转换错误");
        }
        GregorianCalendar df = new GregorianCalendar();
        df.setTime(date);
        int year = df.get(Calendar.YEAR);
        int month = df.get(Calendar.MONTH);
        // Only the day field is offset, and the calendar is lenient by default, so out-of-range
        // days roll over. For example, day 1 with -1 becomes day 0, which normalises to the last
        // day of the previous month, and a year boundary is crossed the same way.
        int day = df.get(Calendar.DATE) + (before);

        // Year and month are set back to the values just read, so the DATE set below is the only
        // change.
        df.set(Calendar.YEAR, year);
        df.set(Calendar.MONTH, month);
        df.set(Calendar.DATE, day);
        c = sdf.format(new java.sql.Date(df.getTimeInMillis()));
        return c;
    }
}
