/*
 * Sends the repayment text messages due on the business date and reports the outcome by email.
 * runOTC opens its own connection and reads unsent rows planned for that date. It sends each one
 * through SenderMasage and writes the result back row by row. It then calls sendMail with success
 * or failure, and the connection is released in the finally block.
 */
package com.velvora.app.TimerTask;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.app.TimerTask.database.DataBase;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.app.massige.SenderMasage;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

public class SendCustomerMessage extends TimerOTC{

	@Override
	public String runOTC(String toAddress, String formAddress) throws Exception {
		Statement stat = null, stat1 = null;
		ResultSet rs = null;
		String sendMessages = "";// 发送信息
		String customerName = "";// 客户名
		String remark = "";
		String sendFlag = "2";
		String serialno = "";// 短信流水号
		String sql;
		String mobileTelephone = "";// 手机号码
		String sendTime = "";
		DataBase db = new DataBase();
		Connection conn = db.getConnection();
		Transaction sqlca = new Transaction(conn);
		// The business date, not the clock, selects which rows are due, and it is also written as
		// their send time.
		String today = SystemConfig.getBusinessDate(conn);
		// sendFlag    0    未发送
		String sql1 = "select serialno,customername,sendMessages,mobiletelephone from CustomerPay_Message where PlanSendDate=? and "
						+" sendflag='0'  and  sendtime is null ";	//只取未发送且无发送时间的数据
		try {
			//获得发送信息表中未发送的信息
			PreparedStatement query = conn.prepareStatement(sql1);
			query.setString(1, today);
			rs = query.executeQuery();
			while (rs.next()) {
				serialno= rs.getString("serialno");
				customerName = rs.getString("customername");				
				sendMessages = rs.getString("sendMessages");
				mobileTelephone = rs.getString("mobiletelephone");
				//判断无发送数据时，将字段修改成空串
				if (customerName == null) {
					customerName = "";
				}
				if (sendMessages == null) {
					sendMessages = "";
				}
				if (mobileTelephone == null) {
					mobileTelephone = "";
				}
				// Rows missing a phone number or customer name are skipped and keep sendflag '0',
				// so a later run on the same business date selects them again.
				if(!"".equals(mobileTelephone) && !"".equals(customerName)){
					String ret = new SenderMasage().sendMassageByApp(
							mobileTelephone,sendMessages,
									customerName, sqlca);
					// Any reply containing "Success" counts as sent (flag 1), and anything else
					// gets flag 2. A null reply would throw and end the run through the catch
					// block.
					if (ret.indexOf("Success") > -1) {
						sendFlag = "1";
						remark = "发送成功";
					}else{
						sendFlag = "2";
						remark ="发送失败";
						logger.info("发送失败!");
					}
					sql = "update CustomerPay_Message set sendFlag = ?" +
							",sendtime=?,Remark=? where serialno=? ";
					PreparedStatement ps=sqlca.conn.prepareStatement(sql);
					ps.setString(1, sendFlag);
					ps.setString(2, today);
					ps.setString(3, remark);
					ps.setString(4, serialno);
					ps.execute();
					// Committed per row, so messages already recorded stay recorded if a later row
					// fails.
					sqlca.conn.commit();
					ps.close();
				
				}
			}

			rs.close();
			sendMail(true, toAddress);
		} catch (Exception e) {
			// On failure a failure email goes out and the method returns. The finally block still
			// runs and releases the connection.
			sendMail(false, toAddress);
			e.printStackTrace();
			logger.info("发送失败!");
			return "";
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stat1 != null) {
					stat1.close();
				}
				if (stat != null) {
					stat.close();
				}

			} catch (SQLException e) {
				sendMail(false, toAddress);
				e.printStackTrace();
			}
			sqlca.conn=null;
			db.close();
		}
		return "";
	}
	/**
	 * @param isSuccess 是否正常
	 * @param toAddress  发送信息地址
	 */
	public  void sendMail(Boolean isSuccess,String toAddress) {
		// 页面HTML代码组织 
		StringBuffer message = new StringBuffer();
		HashMap map = new HashMap();

		message.append("<html xmlns=\"http://www.w3.org/1999/xhtml\">");
		message.append("<head>");
		message.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=gb2312\" /></head>");
		message.append("<body bgcolor=#FFFFFF>");
		if (isSuccess){
			message.append("您好！【" + StringFunction.getToday() + "】还款短信发送已正常结束，请悉知！");
			map.put("Subject", "【系统提醒】" + "还款短信发送结束提醒邮件");
		} else {
			message.append("您好！【" + StringFunction.getToday() + "】还款短信发送异常，请悉知！");
			map.put("Subject", "【系统提醒】" + "还款短信发送异常提醒邮件");
		}

		message.append("</body>");
		message.append("</html>");

		// MailSender receives the subject, the HTML body under Description and the trimmed
		// recipient. A null toAddress throws at the trim.
		map.put("Description", message.toString());
		map.put("ToAddress", toAddress.trim());
		MailSender ms = new MailSender(map);
		ms.mailSend();
	}
}
