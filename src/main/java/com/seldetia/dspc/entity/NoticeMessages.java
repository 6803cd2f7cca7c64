/*
 * Holds one outgoing notice: channel, target URL, message body, send flag, send time and send
 * count, the return code and message, the planned send time, the linked application serial number
 * and the message type. The three full constructors differ only in how plansendtime is set. The
 * first uses DateTools.getCurrentTime(), the second uses its Transaction overload, and the third
 * takes the caller's value but falls back to the current time when that value is null or empty. No
 * constructor sets serialNO, so it stays null until setSerialNO is called.
 */
package com.seldetia.dspc.entity;

import com.velvora.account.util.DateTools;
import com.velvora.are.sql.Transaction;

public class NoticeMessages extends BaseDTO
{
	private static final long serialVersionUID = 1L;
	private String serialNO;
	/**
	 * Declared here even though BaseDTO has channel accessors; the overrides below make getChannel
	 * and setChannel use this field.
	 */
	private String channel;
	private String sendURL;
	private String sendMessages;
	private String sendFlag;
	private String sendTime;
	private String sendCount;
	private String retCode;
	private String retMsg;
	/**
	 * Every full constructor fills this, so it is null only after the no-argument constructor.
	 */
	private String plansendtime;
	private String applyserialno;
	private String messagetype;
	/** 默认构造函数 */
	public NoticeMessages() {
	}
	
	/**
	 * Ten strings; the planned time is stamped at construction, not taken from sendTime.
	 */
	public NoticeMessages(
		String channel, 
		String sendURL, 
		String sendMessages, 
		String sendFlag, 
		String sendTime,              
		String sendCount,    
		String retCode,     
		String retMsg, 
		String applyserialno,
		String messagetype
	){

		this.channel = channel ;
		this.sendURL = sendURL ;
		this.sendMessages = sendMessages ;
		this.sendFlag = sendFlag ;
		this.sendTime = sendTime ;
		this.sendCount = sendCount ;
		this.retCode = retCode ;
		this.retMsg = retMsg ;
		this.plansendtime=DateTools.getCurrentTime();
		this.applyserialno=applyserialno;
		this.messagetype=messagetype;
	}
	
	/**
	 * Same as the ten-string constructor, but the current time comes from the overload of
	 * DateTools.getCurrentTime that takes the given Transaction.
	 */
	public NoticeMessages(
			String channel, 
			String sendURL, 
			String sendMessages, 
			String sendFlag, 
			String sendTime,              
			String sendCount,    
			String retCode,     
			String retMsg, 
			String applyserialno,
			String messagetype,
			Transaction Sqlca
		){

			this.channel = channel ;
			this.sendURL = sendURL ;
			this.sendMessages = sendMessages ;
			this.sendFlag = sendFlag ;
			this.sendTime = sendTime ;
			this.sendCount = sendCount ;
			this.retCode = retCode ;
			this.retMsg = retMsg ;
			this.plansendtime=DateTools.getCurrentTime(Sqlca);
			this.applyserialno=applyserialno;
			this.messagetype=messagetype;
		}
	
	/**
	 * Eleven strings versus ten: the extra plansendtime sits before applyserialno, so the argument
	 * count picks this overload.
	 */
	public NoticeMessages(
			String channel, 
			String sendURL, 
			String sendMessages, 
			String sendFlag, 
			String sendTime,              
			String sendCount,    
			String retCode,     
			String retMsg, 
			String plansendtime,
			String applyserialno,
			String messagetype
		){

			this.channel = channel ;
			this.sendURL = sendURL ;
			this.sendMessages = sendMessages ;
			this.sendFlag = sendFlag ;
			this.sendTime = sendTime ;
			this.sendCount = sendCount ;
			this.retCode = retCode ;
			this.retMsg = retMsg ;
			// Only exact null or "" falls back: passing "" stores the current time, while a blank
			// " " is kept as it is.
			if(plansendtime==null||"".equals(plansendtime)){
				plansendtime=DateTools.getCurrentTime();
			}
			this.plansendtime=plansendtime;
			this.applyserialno=applyserialno;
			this.messagetype=messagetype;
		}
	
	public String getSerialNO() {
		return serialNO;
	}

	public void setSerialNO(String serialNO) {
		this.serialNO = serialNO;
	}
	
	/**
	 * Overrides BaseDTO's accessor so it returns the channel field declared in this class.
	 */
	@Override
	public String getChannel() {
		return channel;
	}

	@Override
	public void setChannel(String channel) {
		this.channel = channel;
	}
	
	public String getSendURL() {
		return sendURL;
	}

	public void setSendURL(String sendURL) {
		this.sendURL = sendURL;
	}
	
	public String getSendMessages() {
		return sendMessages;
	}

	public void setSendMessages(String sendMessages) {
		this.sendMessages = sendMessages;
	}
	
	public String getSendFlag() {
		return sendFlag;
	}

	public void setSendFlag(String sendFlag) {
		this.sendFlag = sendFlag;
	}
	
	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}
	
	public String getSendCount() {
		return sendCount;
	}

	public void setSendCount(String sendCount) {
		this.sendCount = sendCount;
	}
	
	public String getRetCode() {
		return retCode;
	}

	public void setRetCode(String retCode) {
		this.retCode = retCode;
	}
	 
	public String getRetMsg() {
		return retMsg;
	}

	public void setRetMsg(String retMsg) {
		this.retMsg = retMsg;
	}

	public String getPlansendtime() {
		return plansendtime;
	}

	public void setPlansendtime(String plansendtime) {
		this.plansendtime = plansendtime;
	}
	  
	public String getApplyserialno() {
		return applyserialno;
	}

	public void setApplyserialno(String applyserialno) {
		this.applyserialno = applyserialno;
	}

	public String getMessagetype() {
		return messagetype;
	}

	public void setMessagetype(String messagetype) {
		this.messagetype = messagetype;
	}

}
