/*
 * Gathers mail parameters from a string map, turns them into a MailDTO and a MailSession, and
 * sends the mail through MailSenderImpl, returning "succeed" or "failure". The constructor runs
 * init at once, so the map must hold its entries before construction, and mailSend is called
 * afterwards. Recipient lists are comma-separated strings filtered by getMailList, and SMTP
 * settings come from EnvTools properties. The static getMail builds such a string from user IDs in
 * the database, and getDate parses a fixed-layout date text.
 */
package com.velvora.app.mail;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.impl.szpab.ei.EnvTools;
import com.pingan.worknet.mail.MailDTO;
import com.pingan.worknet.mail.MailSession;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MailSend {
	private HashMap hashMap = null;
	private MailSenderImpl mailSenderImpl = null;
	private MailDTO mail = null;
	private MailSession session = null;

	/**
	 * The empty toList falls back to the default mailbox in getAttribute, and the null cc and bcc
	 * lists stay null through getMailList.
	 */
	public static void main(String[] args) {
		HashMap HashMap = new HashMap();
		HashMap.put("toList", "");
		HashMap.put("ccList", null);
		HashMap.put("bccList", null);
		HashMap.put("Description", "您的权限内有一笔零售信贷现场调查任务超时未处理，请及时处理！");
		HashMap.put("Subject", "邮件测试");
		HashMap.put("LinkURL", "http://app-stg.example/app");
		new MailSend(HashMap).mailSend();
	}

	public MailSend(HashMap<String, String> hashMap) {
		this.hashMap = hashMap;
		init();
	}

	/**
	 * Only toList, Description and Subject have defaults; cc and bcc stay null when absent. A
	 * LinkURL entry overrides the Mail.LinkURL property.
	 */
	private void init() {
		mail = new MailDTO();
		String ToList = getAttribute("toList","mailbox@corp.example");
		ArrayList<String> toList = getMailList(ToList);
		mail.setToList(toList);

		ArrayList<String> ccList = getMailList(getAttribute("ccList"));
		mail.setCcList(ccList);

		ArrayList<String> bccList = getMailList(getAttribute("bccList"));
		mail.setBccList(bccList);

		mail.setDescription(getAttribute("Description", ""));
		mail.setSubject(getAttribute("Subject", ""));

		session = new MailSession();
		session.setCharSet(EnvTools.getProperty("Mail.CharSet"));
		session.setProtocol(EnvTools.getProperty("Mail.Protocol"));
		session.setSmtpHost(EnvTools.getProperty("Mail.SmtpHost"));
		session.setFromBox(EnvTools.getProperty("Mail.FromBox"));
		session.setHandlink(getAttribute("LinkURL",
				EnvTools.getProperty("Mail.LinkURL")));
	}

	/**
	 * send 邮件发送
	 * 
	 * @return String (说明是否发送成功)
	 */
	public String mailSend() {
		// Any exception, including bad addresses or SMTP errors, becomes "failure". A To list that
		// is empty after filtering still yields "succeed", because send returns normally without
		// sending.
		String result = "";
		mailSenderImpl = new MailSenderImpl();
		try {
			mailSenderImpl.setMailSession(session);
			mailSenderImpl.send(mail);
			result = "succeed";
		} catch (Exception e) {
			e.printStackTrace();
			result = "failure";
		}
		return result;
	}

	/**
	 * 获得参数
	 * 
	 * @param attrName 参数名
	 * @return String 参数值
	 */
	public String getAttribute(String attrName) {
		return (String) hashMap.get(attrName);
	}

	/**
	 * 获得参数
	 * 
	 * @param attrName 参数名
	 * @param defaultValue 默认值
	 * @return String 参数值
	 */
	public String getAttribute(String attrName, String defaultValue) {
		String result = (String) hashMap.get(attrName);

		// An empty string counts as missing, so a "toList" entry of "" yields the default mailbox.
		if (result == null || result.equals(""))
			result = defaultValue;

		return result;
	}

	public ArrayList<String> getMailList(String stringList) {
		if (stringList == null)
			return null;

		String vlist[] = stringList.split(",");

		ArrayList<String> toList = new ArrayList<String>();

		for (int i = 0; i < vlist.length; i++) {
			if (vlist[i] != null && !vlist[i].equals("")
					&& isMail(vlist[i].trim())
					&& !vlist[i].trim().equals("@corp.example"))
				toList.add(vlist[i].trim());
		}
		return toList;
	}

	/**
	 * Reads fixed character positions 0-3, 5-6, 8-9, 11-12, 14-15 and 17-18 as year, month, day,
	 * hour, minute and second, whatever the separators are. A shorter string throws
	 * StringIndexOutOfBoundsException, and non-digits throw NumberFormatException. A null input
	 * yields the current time.
	 */
	public Date getDate(String date) {
		Date result = null;

		if (date == null)
			result = new Date();
		else {
			int year = Integer.parseInt(date.substring(0, 4));
			int month = Integer.parseInt(date.substring(5, 7));
			int day = Integer.parseInt(date.substring(8, 10));
			int hour = Integer.parseInt(date.substring(11, 13));
			int minute = Integer.parseInt(date.substring(14, 16));
			int second = Integer.parseInt(date.substring(17, 19));
			// Date expects years since 1900 and zero-based months
			result = new Date(year - 1900, month - 1, day, hour, minute, second);
		}

		return result;
	}

	public boolean isMail(String email) {
		// Requires word characters or hyphens in dot-separated groups on each side of @, with at
		// least one dot in the domain. The pattern is recompiled on every call.
		String regEx1 = "^[\\w-]+(\\.[\\w-]+)*@[\\w-]+(\\.[\\w-]+)+$";
		Pattern p;
		Matcher m;
		p = Pattern.compile(regEx1);
		m = p.matcher(email);
		return m.matches();
	}
	
	public static String getMail(String RoleID, String OrgID, Transaction Sqlca) {
		StringBuffer strResult = new StringBuffer();
		String sWhere = "";
		
		// 单引号转义，防止拼接的条件改变SQL语义
		if(RoleID!=null && !RoleID.equals(""))
			sWhere += " and UR.RoleID = '"+RoleID.replace("'", "''")+"' ";
		if(OrgID!=null && !OrgID.equals(""))
			sWhere += " and UI.BelongOrg = '"+OrgID.replace("'", "''")+"' ";
		
		String sResult = "";
		try {
			ASResultSet rs = Sqlca.getASResultSet("select distinct UI.UserID from USER_INFO UI,USER_ROLE UR where UI.UserID = UR.UserID "+sWhere);
			while(rs.next()){
				sResult = rs.getString("UserID");
				if(sResult!=null && !sResult.equals(""))
					strResult.append(sResult+"@corp.example,");
			}
			
			rs.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return strResult.toString();
	}
}
