/*
 * Carries one outgoing text-message record between the code that builds it and the code that
 * stores or sends it, with every value, counts and results included, held as a String. The three
 * argument constructors set every field except serialNO, which only its setter fills. Each of them
 * stamps plansendtime with the current clock time as HH:mm:ss, except that the last one keeps a
 * non-empty plansendtime it is given. No value is parsed or checked, so callers must pass strings
 * in the format the consuming code expects.
 */
package com.velvora.app.TimerTask;

import com.velvora.AppTools;
import com.velvora.are.sql.Transaction;
import com.seldetia.dspc.entity.BaseDTO;

import java.util.Date;

/*短信对象实体*/
public class NoticeMessages extends BaseDTO {
	
	/**
	 * Kept fixed so that, when instances are serialized, edits to the class do not by themselves
	 * change the stream identifier.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * No constructor sets this, so it stays null until setSerialNO is called.
	 */
	private String serialNO;
	private String channel;//渠道
	private String sendURL;//发送地址
	private String sendMessages;//发送消息报文
	private String sendFlag;//发送状态
	private String sendTime;//首次发送时间
	/**
	 * A count held as text; nothing here parses or increments it.
	 */
	private String sendCount;//发送次数
	private String retCode;//发送结果
	private String retMsg;//发送结果消息
	/**
	 * Holds only a time of day, such as "14:05:09", with no date part.
	 */
	private String plansendtime;//计划首次发送时间
	private String applyserialno;//申请号
	private String messagetype;//信息类型
	
	/**
	 * Leaves every field null, plansendtime included, unlike the other constructors.
	 */
	public NoticeMessages(){}
	
	/**
	 * plansendtime is always the build time here; an object built at 14:05:09 gets "14:05:09".
	 */
	public NoticeMessages(String channel, String sendURL,
			String sendMessages, String sendFlag, String sendTime,
			String sendCount, String retCode, String retMsg,String applyserialno,String messagetype) {
		super();
		this.channel = channel;
		this.sendURL = sendURL;
		this.sendMessages = sendMessages;
		this.sendFlag = sendFlag;
		this.sendTime = sendTime;
		this.sendCount = sendCount;
		this.retCode = retCode;
		this.retMsg = retMsg;
		this.plansendtime = AppTools.getDateTime(new Date(),"HH:mm:ss");
		this.applyserialno = applyserialno;
		this.messagetype = messagetype;
	}
	
	/**
	 * Sets the same fields in the same way as the constructor above, with plansendtime also taken
	 * from the build time.
	 */
	public NoticeMessages(String channel, String sendURL,
			String sendMessages, String sendFlag, String sendTime,
			String sendCount, String retCode, String retMsg,String applyserialno,String messagetype,Transaction sqlca) {
		super();
		this.channel = channel;
		this.sendURL = sendURL;
		this.sendMessages = sendMessages;
		this.sendFlag = sendFlag;
		this.sendTime = sendTime;
		this.sendCount = sendCount;
		this.retCode = retCode;
		this.retMsg = retMsg;
		this.plansendtime = AppTools.getDateTime(new Date(),"HH:mm:ss");
		this.applyserialno = applyserialno;
		this.messagetype = messagetype;
	}
	
	/**
	 * The only constructor that lets the caller choose the planned send time.
	 */
	public NoticeMessages(String channel, String sendURL,
			String sendMessages, String sendFlag, String sendTime,
			String sendCount, String retCode, String retMsg,String plansendtime,String applyserialno,String messagetype) {
		super();
		this.channel = channel;
		this.sendURL = sendURL;
		this.sendMessages = sendMessages;
		this.sendFlag = sendFlag;
		this.sendTime = sendTime;
		this.sendCount = sendCount;
		this.retCode = retCode;
		this.retMsg = retMsg;
		// Null or empty input falls back to the current time; the parameter is reassigned so the
		// single field assignment below covers both cases.
		if (plansendtime==null || "".equals(plansendtime)) {
			// 定时发送时间点
			plansendtime = AppTools.getDateTime(new Date(), "HH:mm:ss");
		}
		this.plansendtime = plansendtime;
		this.applyserialno = applyserialno;
		this.messagetype = messagetype;
	}

	public String getSerialNO() {
		return serialNO;
	}

	public void setSerialNO(String serialNO) {
		this.serialNO = serialNO;
	}

	public String getChannel() {
		return channel;
	}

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

	/**
	 * Unlike the constructors, this stores the value as given, with no fallback for null or empty.
	 */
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
