package com.velvora.proj.itaiping.webservice.message.telmarket;

import com.velvora.message.AbstractMessage;
import com.velvora.message.Message;

/**
 * 功能：名称：处理返回电销接口内容
 */
public class TelmarketMessage extends AbstractMessage {
	
	/**
	 * 名称：打包
	 * @return	返回值：message对象
	 * @throws Exception
	 */
	public Message pack() throws Exception {
		// Returns null rather than this message, so callers cannot chain on the result.
		return null;
	}

	/**
	 * 名称：解包，将返回值转成message对象
	 * @param obj	返回值
	 * @return	返回值：message对象
	 * @throws Exception
	 */
	public Message unpack(Object obj) throws Exception {

		// The argument is not read; the message comes back unchanged.
		return this;
	}
}
