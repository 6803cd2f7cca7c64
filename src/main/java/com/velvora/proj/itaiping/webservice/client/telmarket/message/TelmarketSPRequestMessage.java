/*
 * Serializes a request as an sp element carrying the message id as its name and a fixed timeout
 * attribute of 10, followed by its child fields and then every message in each child message list.
 * pack and unpack return the object as it is, so toString is where the output is made.
 */
package com.velvora.proj.itaiping.webservice.client.telmarket.message;

import com.velvora.message.AbstractMessage;
import com.velvora.message.Message;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 功能：名称：解析请求信息
 */
public class TelmarketSPRequestMessage extends AbstractMessage {

	private final int timeOut = 10; //超时时间

	/**
	 * 名称：打包
	 * @return	返回值：message对象
	 * @throws Exception
	 */
	public Message pack() throws Exception {

		return this;
	}

	/**
	 * 名称：解包
	 * @param obj	接口收到的message
	 * @return	返回值：message对象
	 * @throws Exception
	 */
	public Message unpack(Object obj) throws Exception {

		return this;
	}

	/**
	 * 名称：处理message对象，生成字符
	 * @return	返回值：处理结果
	 */
	@SuppressWarnings("unchecked")
	public String toString() {
		StringBuffer sbuff = new StringBuffer();
		sbuff.append(new StringBuilder("<sp name=\"")
				.append(this.getMessageId())
				.append("\" timeout=\"")
				.append(timeOut)
				.append("\">").toString());

		// Fields are always written before child messages, so an sp with field a and child row r
		// yields the opening sp tag, a's text, r's text, then </sp>.
		for(Iterator<String> iter = this.getChildField().keySet().iterator(); iter.hasNext();){
			String key = iter.next();
			sbuff.append(this.getChildField().get(key));
		}
		for(Iterator<String> iter = this.getChildMessage().keySet().iterator(); iter.hasNext();){
			String key = iter.next();
			ArrayList<Message> messageList = (ArrayList<Message>) this.getChildMessage().get(key);
			for(int i = 0; i < messageList.size(); i++){
				sbuff.append(messageList.get(i));
			}
		}

		sbuff.append("</sp>");
		return sbuff.toString();
	}
}
