/*
 * Mails the handler of an expert-consultation task and then marks the task as started. The
 * CHECKUP_INFO row keyed by SerialNo supplies the role, the handler and the event type. The event
 * type decides whether the mail goes to the handler's own address or to the addresses that
 * MailSend resolves for the role. The start-time update applies only while TaskStatus is '01' and
 * moves it to '02', so a repeated call leaves the first Begintime in place.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.mail.MailSend;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.util.HashMap;

/**
 * 功能描述: 数据回写
 * 
 */

public class UpdateCheckUpApp extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		// 专家咨询流水号
		String sSerialNo = (String) this.getAttribute("SerialNo");
		// 开始时间
		String sTime = (String) this.getAttribute("Time");

		if (sSerialNo == null)
			sSerialNo = "";
		if (sTime == null)
			sTime = "";
		// Single quotes are doubled so that both values can sit inside the SQL string literals
		// below.
		sSerialNo = sSerialNo.replace("'", "''");
		sTime = sTime.replace("'", "''");
		String sDealUserID = "";// 处理人
		String sRoleID = ""; // 处理人所用角色
		String sEventType1 = "";// 事件类型
		ASResultSet rs = Sqlca
				.getASResultSet(" select RoleID,DealUserID,EventType1 from CHECKUP_INFO where SerialNo = '"
						+ sSerialNo + "' ");
		if (rs.next()) {
			sRoleID = rs.getString("RoleID");
			sDealUserID = rs.getString("DealUserID");
			sEventType1 = rs.getString("EventType1");
			if (sRoleID == null)
				sRoleID = "";
			if (sDealUserID == null)
				sDealUserID = "";
			if (sEventType1 == null)
				sEventType1 = "";
		}
		rs.close();
		System.out.println(sRoleID + "," + sDealUserID + "," + sEventType1);
		// 发送邮件至处理人
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Subject", "专家咨询任务通知");// 标题
		map
				.put(
						"Description",
						"您名下新产生一笔零售信贷专家咨询任务，请及时处理！<br>" +
						"");// 邮件正文
		// If no CHECKUP_INFO row was found, all three fields stay empty, so this takes the role
		// branch with an empty role ID.
		if (sEventType1.equals("010")) {
			map.put("toList", sDealUserID + "@bank.example");// 收件人
		} else {
			map.put("toList", MailSend.getMail(sRoleID, "", Sqlca));// 收件人
		}
		MailSend ms = new MailSend(map);
		// The mail goes out before the status change. An exception from mailSend propagates, so
		// the task is left at its previous status and Begintime.
		ms.mailSend();
		// 更新任务开始时间及状态
		String sSql_ = " Update CHECKUP_INFO set Begintime = '" + sTime
				+ "',TaskStatus = '02'  where SerialNo = '" + sSerialNo
				+ "' and TaskStatus = '01' ";
		Sqlca.executeSQL(sSql_);
		return "1";
	}

}
