/*
 * Plain holder for the channel details of an intermediary on an application: type, code, name,
 * level and the channel head's name, id and phone, all as strings.
 */
package com.velvora.app.lending.bizlets;

/**
 * 风控模型：间联人相关信息 
 * "ChannelType":"渠道类型" "ChannelCode":"渠道号" "ChannelName":"渠道名称"
 * "Channellevel":"渠道级别" "ChannelHeadName":"渠道负责人姓名" "ChannelHeadId":"渠道负责人ID"
 * "ChannelHeadCell":"渠道负责人联系电话"
 *
 */
public class FicoIntermediaryInfo {
	/**
	 * Every accessor stores or returns its field unchanged, and all seven fields start as null.
	 */
	private String ChannelType;
	public String getChannelType() {
		return ChannelType;
	}

	public void setChannelType(String channelType) {
		ChannelType = channelType;
	}

	public String getChannelCode() {
		return ChannelCode;
	}

	public void setChannelCode(String channelCode) {
		ChannelCode = channelCode;
	}

	public String getChannelName() {
		return ChannelName;
	}

	public void setChannelName(String channelName) {
		ChannelName = channelName;
	}

	public String getChannellevel() {
		return Channellevel;
	}

	public void setChannellevel(String channellevel) {
		Channellevel = channellevel;
	}

	public String getChannelHeadName() {
		return ChannelHeadName;
	}

	public void setChannelHeadName(String channelHeadName) {
		ChannelHeadName = channelHeadName;
	}

	public String getChannelHeadId() {
		return ChannelHeadId;
	}

	public void setChannelHeadId(String channelHeadId) {
		ChannelHeadId = channelHeadId;
	}

	/**
	 * The phone number is kept as an unvalidated string, so any format passes through.
	 */
	public String getChannelHeadCell() {
		return ChannelHeadCell;
	}

	public void setChannelHeadCell(String channelHeadCell) {
		ChannelHeadCell = channelHeadCell;
	}

	/**
	 * The remaining fields are declared below the accessors that use them, which Java allows.
	 */
	private String ChannelCode;
	private String ChannelName;
	private String Channellevel;
	private String ChannelHeadName;
	private String ChannelHeadId;
	private String ChannelHeadCell;
}
