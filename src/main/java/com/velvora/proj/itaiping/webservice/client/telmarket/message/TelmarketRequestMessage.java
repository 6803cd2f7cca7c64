/*
 * Builds the XML text of a request whose root element is named by the message id, wrapping the
 * serialized child messages in that tag. pack and unpack return the object unchanged, so all
 * output comes from toString, and child fields are not written here.
 */
package com.velvora.proj.itaiping.webservice.client.telmarket.message;

import com.velvora.message.AbstractMessage;
import com.velvora.message.Message;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 功能：名称：解析请求信息
 */
public class TelmarketRequestMessage extends AbstractMessage {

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
		sbuff.append(new StringBuilder("<")
				.append(this.getMessageId())
				.append(">").toString());
		// Each key maps to a list of child messages, and each child adds its own toString output,
		// so nesting follows the message tree; for id req with one child the result is <req>, the
		// child's text, then </req>.
		for(Iterator<String> iter = this.getChildMessage().keySet().iterator(); iter.hasNext();){
			String key = iter.next();
			ArrayList<Message> messageList = (ArrayList<Message>) this.getChildMessage().get(key);
			for(int i = 0; i < messageList.size(); i++){
				sbuff.append(messageList.get(i));
			}
		}
		sbuff.append(new StringBuilder("</")
				.append(this.getMessageId())
				.append(">").toString());
		return String.valueOf(sbuff);
	}
}
