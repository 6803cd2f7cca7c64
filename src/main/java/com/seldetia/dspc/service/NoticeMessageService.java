/*
 * Inserts one row into NOTICE_MESSAGE with a newly drawn serial number and the fields of a
 * NoticeMessages entity, on the caller's Transaction connection.
 */
package com.seldetia.dspc.service;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.seldetia.dspc.entity.NoticeMessages;

import java.sql.PreparedStatement;

public class NoticeMessageService {
	
	/**
	 * 新增渠道消息推送记录
	 * @param transaction
	 * @param mtb
	 * @throws Exception
	 */
	public void insertNoticeMessage(Transaction transaction,NoticeMessages mtb) throws Exception{
		PreparedStatement ps = null;
		String noticeMessage = " insert into NOTICE_MESSAGE (SERIALNO, CHANNEL, SENDURL, SENDMESSAGES, SENDFLAG, SENDTIME, SENDCOUNT, RETCODE, RETMSG, INPUTTIME, UPDATETIME, plansendtime,APPLYSERILANO,MESSAGETYPE) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
		// The serial number is drawn for NOTICE_MESSAGE.SERIALNO on the same transaction.
		String serialno2 = DBFunction.getSerialNo("NOTICE_MESSAGE","SERIALNO", transaction);
		ps = transaction.conn.prepareStatement(noticeMessage);
		ps.setString(1, serialno2);
		ps.setString(2, mtb.getChannel());
		ps.setString(3, mtb.getSendURL());
		ps.setString(4, mtb.getSendMessages());
		ps.setString(5, mtb.getSendFlag());
		ps.setString(6, mtb.getSendTime());
		ps.setString(7, mtb.getSendCount());
		ps.setString(8, mtb.getRetCode());
		ps.setString(9, mtb.getRetMsg());
		// The send time also fills INPUTTIME and UPDATETIME, so all three hold the same value on
		// insert.
		ps.setString(10, mtb.getSendTime());
		ps.setString(11, mtb.getSendTime());
		ps.setString(12, mtb.getPlansendtime());
		ps.setString(13, mtb.getApplyserialno());
		ps.setString(14, mtb.getMessagetype());
		// This method issues no commit of its own.
		ps.execute();
		ps.close();
	}
}
