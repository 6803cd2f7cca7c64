/*
 * Checks FICOFIAL_INFO for records with retrycount above 4 and isfail = 1, and mails one summary
 * of them. runOP gathers applySerialno, enginenode and failMsg of each match into a line ending in
 * <br>; when nothing matches, it does nothing more. Otherwise it reads the sender, password and
 * copy address from one mail_config row and hands the subject, body and addresses to MailSender in
 * a map. Exceptions are printed and swallowed, and "" is returned on every path.
 */
package com.velvora.app.TimerTask;

import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.util.HashMap;

/**
 * 定时监控FICOFIAL_INFO中异步调用FICO失败的记录，并发邮件提醒管理员进行处理
 */
public class TimingCallDSDEMonitor extends TimerDSPC {

	@SuppressWarnings({ "deprecation", "unchecked", "rawtypes" })
	@Override
	public String runOP(Connection conn) throws Exception {
		Transaction Sqlca = new Transaction(conn);
		try {
			String sql = "";
			String applySerialno = "";
			String enginenode = "";
			String failMsg = "";

			sql = "select * from FICOFIAL_INFO f where f.retrycount > 4 and f.isfail = 1";
			ASResultSet rs = Sqlca.getASResultSet(sql);
			StringBuffer failInfo = new StringBuffer();
			while(rs.next()){
				applySerialno = DataConvert.toString(rs.getString("applySerialno"));
				enginenode = DataConvert.toString(rs.getString("enginenode"));
				failMsg = DataConvert.toString(rs.getString("failMsg"));
				failInfo.append("applySerialno: "+applySerialno+" enginenode:"+enginenode+"  failMsg:"+failMsg+"<br>");
			}
			rs.close();
			
			// An empty buffer means no row matched, so no mail is sent.
			if(!"".equals(failInfo.toString())){
				String sFromAddress = "";
				String sPassWord = "";
				String sToCarbonCopyAddress ="";
				
				sql = "select recipient,sender,copied,senderpassword from mail_config where serialno='RL20160908000001'";
				rs = Sqlca.getASResultSet(sql);
				// If the config row is missing, the sender, password and copy address all stay "".
				if (rs.next()) {
					sFromAddress = DataConvert.toString(rs.getString("sender"));
					sPassWord = DataConvert.toString(rs.getString("senderpassword"));
					DataConvert.toString(rs.getString("recipient"));
					sToCarbonCopyAddress = DataConvert.toString(rs.getString("copied"));
				}
				rs.close();
				
				String sSubject = "信贷系统异步调用FICO失败通知";
				String sDescription = failInfo+"<br>";
				HashMap ht = new HashMap();
				 ht.put("Subject", sSubject);
				 ht.put("Description", sDescription);
				 ht.put("ToAddress",  "alerts@mail.example");
				 ht.put("ToCarbonCopyAddress",  sToCarbonCopyAddress);
				 ht.put("FromAddress",  sFromAddress);
				 ht.put("PassWord",  sPassWord);
				   
				 // Sending happens only when the ToAddress entry is non-empty.
				 if(!"".equals(DataConvert.toString((String)ht.get("ToAddress")))){
					 MailSender mailSender = new MailSender(ht);
				     mailSender.mailSend();
				 }
			}
		
		} catch (Exception e) {
			   e.printStackTrace();
		} finally {
			// Only the Transaction's reference is cleared; this method does not close the
			// connection passed in.
			Sqlca.conn = null;
		}
		return "";
	}
	
	
}
