/*
 * Looks up the loan application named by the ObjectNo attribute and mails its pre-approver a
 * reminder through MailSend. The result is "1" once the mail is handed off, and "0" when no row
 * matches or any step throws.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.mail.MailSend;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.util.HashMap;

public class MailAction2 extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {

		// 将空值转化成空字符串

		String sObjectNo = (String) getAttribute("ObjectNo");
		if (sObjectNo == null)
			sObjectNo = "";
		String sResult = "1";

		try {
			HashMap hashMap = new HashMap();
			String serialNo = sObjectNo;

			ASResultSet rs1 = null;

			// 申请信息表，单引号转义后拼入SQL
			String sSql = " select BA.CustomerName,ba.preapproverid from BUSINESS_APPLY BA where BA.SerialNo = '"
					+ serialNo.replace("'", "''") + "' ";

			rs1 = Sqlca.getASResultSet(sSql);
			if (rs1.next()) {
				hashMap.put("Subject", "面签任务到达提醒");
				hashMap.put("Description", "客户：" + rs1.getString("CustomerName")
						+ " 申请的贷款已经审批通过，申请编号:" + serialNo + "，请注意处理面签任务！<br>");
				// The recipient is built from the row's preapproverid with a fixed mail domain
				// appended, so that column must hold the bare mailbox name.
				hashMap.put("toList", rs1.getString("preapproverid")
						+ "@corp.example");
			} else {
				// 没有申请信息！
				sResult = "0";
				// With no matching application, nothing is sent and "0" is returned right away.
				rs1.close();
				return sResult;
			}

			rs1.close();
			MailSend sender = new MailSend(hashMap);
			sender.mailSend();
		} catch (Exception e) {
			e.printStackTrace();
			sResult = "0";
			return sResult;
		}

		return sResult;

	}

}
