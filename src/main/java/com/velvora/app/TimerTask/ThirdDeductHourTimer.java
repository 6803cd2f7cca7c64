/*
 * Polls deduct_temp for rows of deducttype '1' whose deductresult is still '3' (no result back
 * yet), emails an alert for overdue ones, then fills in their results from third_deduct and
 * third_deduct_detail. runOTC opens its own connection through DataBase with autocommit on, so
 * each UPDATE is committed as soon as it runs. Both UPDATEs run only when the SELECT found at
 * least one pending row. The method returns an empty string, and TimeFactory.CreateOTC then calls
 * TimerOTC.endTimeTask to store the next run time.
 */
package com.velvora.app.TimerTask;

import com.velvora.app.TimerTask.database.DataBase;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.are.sql.Transaction;
import com.pingan.bfts.bftscore.client.log.Log;
import com.zlink.zlpay.commonofs.common.util.StringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class ThirdDeductHourTimer extends TimerOTC {

	@Override
	public String runOTC(String sMailAddress, String xmlFilePath) throws Exception {
		
		System.out.println("第三方回盘小时轮询开始......");
		DataBase cdb = new DataBase();
		Connection conn = cdb.getConnection();
		PreparedStatement ps = null;
		Transaction Sqlca = new Transaction(conn);
		Sqlca.conn.setAutoCommit(true);
		// The reference day is PLOAN_SETUP.CurdeductDate, the system's deduct date, not the wall
		// clock; dayCompare parses it as yyyy/MM/dd.
		String today = Sqlca
				.getString("select CurdeductDate from PLOAN_SETUP"); // 获取系统当前日期
		System.out.println("第三方回盘小时轮询当天日期为：" + today + "邮箱地址为："
				+ sMailAddress);
		// Set by any pending row, even one that triggers no mail; it gates both UPDATEs below.
		boolean ishaving = false; // 有无未回盘的
		String hsql = "select dt.serialno,dt.putoutno,dt.accdate,dt.deductchannel from deduct_temp dt where dt.deductresult='3' and dt.deducttype='1' ";
		// 获取所有未收到回盘的
		ps = conn.prepareStatement(hsql);
		ResultSet rs = ps.executeQuery();
		while (rs.next()) {
			ishaving = true;
			String orderno = rs.getString("serialno");
			String putoutNo = rs.getString("putoutno");
			String accTodate = rs.getString("accdate");
			String deductChannel = rs.getString("deductchannel");
			// dayCompare is true when accdate is three or more whole days before today. A row
			// three days old sends an alert; a row two days old does not.
			if(dayCompare(accTodate, today)){
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				String time = sdf.format(Calendar.getInstance().getTime());    	
				// " 12:" matches only times from 12:00:00 to 12:59:59 on the 24-hour clock. Runs
				// at other hours skip mail and only update results, so an hourly schedule gives at
				// most one alert per row per day.
				if(StringUtils.isNotEmpty(time) && time.contains(" 12:")){
					// 每天12点发送邮件提醒
					sendMail(orderno, putoutNo, accTodate, deductChannel, sMailAddress);
				}
			}
		}
		// 根据合作方文件更新回盘结果
		if (ishaving) {
			// third_deduct flags '2' and '4' map back to '3', so those rows stay pending; any
			// other flag is copied as the result. EXISTS limits the update to rows with a match,
			// so unmatched rows keep '3' and deductdate. The scalar subquery needs at most one
			// third_deduct row per serialno and putoutno pair.
			String sSql = "update deduct_temp dt set dt.deductresult = (select case when td.deductflag='2' or td.deductflag='4' then '3' else td.deductflag end as deductresult "
					+ "from third_deduct td where td.serialno=dt.serialno and dt.putoutno=td.putoutno and dt.deducttype='1'"
					+ " and dt.deductresult='3'), dt.deductdate= (select curdeductdate from ploan_setup)"
					+ " where EXISTS (select td.deductflag from third_deduct td where td.serialno=dt.serialno and dt.putoutno=td.putoutno and dt.deducttype='1'"
					+ " and dt.deductresult='3')";
			Sqlca.executeSQL(sSql);
		}

		// Runs after the first UPDATE, so rows it already moved off '3' no longer match. Here a
		// null flag becomes '2', '4' becomes '3', and other flags are copied.
		if (ishaving) { // 更新已经生成扣款明细文件的回盘结果
			String sSql = "update deduct_temp dt "
					+ "set dt.deductresult = (select case when td.deductflag is null then '2' when td.deductflag = '4' then '3' else td.deductflag end as deductresult from third_deduct_detail td "
					+ "where td.orderno=dt.serialno and dt.putoutno=td.putoutno "
					+ "and dt.deducttype='1' and dt.deductresult='3'), "
					+ "dt.deductdate= (select curdeductdate from ploan_setup) "
					+ "where EXISTS (select tdd.deductflag from third_deduct_detail tdd where tdd.orderno=dt.serialno and dt.putoutno=tdd.putoutno and dt.deducttype='1' and dt.deductresult='3') ";
			Sqlca.executeSQL(sSql);
		}
		System.out.println("第三方回盘小时轮询结束......");
		// The connection is released through cdb.close(); Sqlca only drops its reference to it.
		Sqlca.conn = null;
		cdb.close();
		return "";
	}

	/**
	 * 邮件发送
	 */
	private void sendMail(String orderno, String putoutNo, String accTodate,
			String deductChannel, String sMailAddress) {
		// The alert names the order, putout number, deduct date and channel, wrapped below in a
		// minimal HTML page.
		String sContent = "您好！订单号【"+orderno+"】，出账编号【"
				+putoutNo+"】，扣款日期 【"+accTodate+"】的【"+deductChannel+"】回盘处理异常，请悉知！";
		System.out.println(sContent);
		StringBuffer sEmailContext = new StringBuffer();
		HashMap sMailParam = new HashMap();
		sEmailContext.append("<html xmlns=\"http://www.w3.org/1999/xhtml\">");
		sEmailContext.append("<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=gb2312\" /></head>");
		sEmailContext.append("<body bgcolor=#FFFFFF>");
		sEmailContext.append(sContent);
		sMailParam.put("Subject", "【系统提醒】"+"回盘处理异常提醒邮件");
		sEmailContext.append("</body>");
		sEmailContext.append("</html>");
		sMailParam.put("Description", sEmailContext.toString());
		// trim() needs a non-null address, otherwise this throws NullPointerException.
		sMailParam.put("ToAddress", sMailAddress.trim());

		// 邮件处理
		MailSender sms = new MailSender(sMailParam);
		sms.mailSend();
	}
	/**
	 * 判断两个日期之间的天数，超过2天返回true
	 * */
	private boolean dayCompare(String fromDate, String toDate) {
		// Blank input on either side, or a date that fails to parse, yields false, so no alert is
		// sent.
		if(!StringUtils.isBlank(fromDate) && !StringUtils.isBlank(toDate)){
			SimpleDateFormat myFmt = new SimpleDateFormat("yyyy/MM/dd");                                                                                                                                         
			Date beginDate;
			Date endDate;
			long  day= 0;
			try {
				beginDate = myFmt.parse(fromDate);
				endDate = myFmt.parse(toDate);
				// Integer division drops partial days. If fromDate is later than toDate, the
				// result is negative and stays below 3.
				day = (int) ((endDate.getTime() - beginDate.getTime()) / (24 * 60 * 60 * 1000));
				if(day < 3){
					return false;
				}
				return true;
			} catch (ParseException e) {
				Log.info("日期格式错误");
				e.printStackTrace();
			}                                                                                                                                                                               
		}
		return false;
	}
}
