/*
 * Parses a record element into a message tree and writes it back out as XML. unpack walks the
 * direct children of the element: a child that has its own children becomes a RowMessage keyed by
 * its no attribute and parsed by that class, while a leaf becomes a SoapField built from its name
 * and value attributes. toString then emits a record tag named by the message id, then the fields,
 * then the child messages. pack only returns the object.
 */
package com.velvora.proj.itaiping.webservice.message;

import com.velvora.message.AbstractMessage;
import com.velvora.message.Field;
import com.velvora.message.FieldAttr;
import com.velvora.message.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * 功能：名称：处理<record></record>中的信息
 */
public class RecordMessage extends AbstractMessage {

	public RecordMessage(){

	}

	public Message pack() throws Exception {

		return this;
	}

	/**
	 * 名称：解包
	 * @param obj
	 * @return
	 * @throws Exception
	 */
	public Message unpack(Object obj) throws Exception {
		// obj must be a JDOM Element; any other type throws ClassCastException here.
		Element ele = (Element) obj;
		this.parseElement(ele, this);

		return this;
	}

	/**
	 * 名称：递归解析<record>标签中的元数据
	 * @param ele
	 * @param msg
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private final void parseElement(Element ele, Message msg)
			throws Exception {
		List<Element> elements = ele.getChildren();
		for (int i = 0; i < elements.size(); i++) {
			Element childEle = elements.get(i);
			// Only direct children are examined here; deeper levels are handled by
			// RowMessage.unpack. A child with no no attribute is given null as its message id.
			if(childEle.getChildren().size()>0){ //ROW，处理子message对象
				Message message = new RowMessage();
				message.setMessageId(childEle.getAttributeValue("no"));
				message.unpack(childEle);
				msg.setMessage(message.getMessageId(), message);
			}else{
				// A leaf lacking a name or value attribute gets null for that part, and leaves
				// with the same name are passed to setField under one key.
				Field field = new SoapField(new FieldAttr(), childEle.getAttributeValue("name"),
						childEle.getAttributeValue("value"));
				msg.setField(field.getName(), field);
			}
		}
	}

	/**
	 * 名称：处理message对象，生成字符串
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public String toString() {
		StringBuffer sbuff = new StringBuffer();
		sbuff.append(new StringBuilder("<record name=\"")
				.append(this.getMessageId())
				.append("\">").toString());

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
		sbuff.append("</record>");
		return sbuff.toString();
	}

}
