/*
 * Serializable base that gives subclasses a protected channel field, which stays null until
 * setChannel is called.
 */
package com.seldetia.dspc.entity;

import java.io.Serializable;

/**
 * 渠道接口实体基类: 请求来源渠道
 */
public class BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String channel;

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}
}
