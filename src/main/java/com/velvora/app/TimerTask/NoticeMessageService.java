/*
 * Inserts one row into NOTICE_MESSAGE from a NoticeMessages value through the given Transaction's
 * connection. The serial number is taken from DBFunction.getSerialNo, and no commit is issued
 * here. Exceptions propagate to the caller.
 */
package com.velvora.app.TimerTask;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;

import java.sql.PreparedStatement;

/**
 * @功能：插入消息通知数据
 **/
public class NoticeMessageService {
	public void insertNoticeMessage(Transaction Sqlca,NoticeMessages noticeMessages) throws Exception {
		PreparedStatement ps = null;
		
		//添加消息通知到消息通知表
		String sSql = " insert into NOTICE_MESSAGE " + 
				"(SERIALNO, CHANNEL, SENDURL, SENDMESSAGES, SENDFLAG, SENDTIME, SENDCOUNT, RETCODE, RETMSG, INPUTTIME, UPDATETIME, plansendtime,APPLYSERILANO,MESSAGETYPE) " + 
				"values(?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
		// The key is generated before the statement is prepared, using the same Transaction.
		String serialNo = DBFunction.getSerialNo("NOTICE_MESSAGE", "SERIALNO", Sqlca);
		ps = Sqlca.conn.prepareStatement(sSql);
		ps.setString(1,serialNo);
		ps.setString(2, noticeMessages.getChannel());
		ps.setString(3, noticeMessages.getSendURL());
		ps.setString(4, noticeMessages.getSendMessages());
		ps.setString(5, noticeMessages.getSendFlag());
		ps.setString(6, noticeMessages.getSendTime());
		ps.setString(7, noticeMessages.getSendCount());
		ps.setString(8, noticeMessages.getRetCode());
		ps.setString(9, noticeMessages.getRetMsg());
		// The send time is also stored as INPUTTIME and UPDATETIME, so all three columns start
		// with the same value.
		ps.setString(10, noticeMessages.getSendTime());
		ps.setString(11, noticeMessages.getSendTime());
		ps.setString(12, noticeMessages.getPlansendtime());
		ps.setString(13, noticeMessages.getApplyserialno());
		ps.setString(14, noticeMessages.getMessagetype());
		ps.execute();
		ps.close();
	}
}
